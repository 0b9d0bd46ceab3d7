/*
 * Builds and parses the lock's binary frames: one code byte, a two-byte body length, the body, and
 * a one-byte XOR checksum of the body. Each builder writes its fields into a ByteArrayOutputStream
 * and usually encrypts them through encryptPayload by cipher type (1 DES, 2 AES, 4 3DES). It then
 * resets the stream and wraps the ciphertext with the header and a 0x00 placeholder, which
 * computeChecksum overwrites. parseResponse reverses this for replies: it checks length and
 * checksum, decrypts unless the command is one of four plain ones, and maps the fields into a
 * ResultModel. Builders return null on any exception, while parseResponse reports failures through
 * result codes.
 */
package com.ralnodor.lockinterface.b;

import android.annotation.SuppressLint;

import com.ralnodor.lockinterface.bean.ResultModel;
import com.ralnodor.lockinterface.util.AesCipher;
import com.ralnodor.lockinterface.util.DesCipher;
import com.ralnodor.lockinterface.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

@SuppressLint("NewApi")
final class PacketCodec {

    /*
     * 根据 需求 组成 数据 ：
     */

    /**
     * 组装 0x35 报文
     * 1字节	2字节	   N字节	1字节
     * 协议编号	报文长度	数据体	校验位
     * 2..N-1字节 为数据体加密数据：
     * N字节      4字节	  1字节	    1字节
     * 加密数据   用户id	  命令	    加密标识
     */
    public final byte[] buildFrame53(int cipherType, byte[] key, byte[] devKey, byte[] dataBytes, int userId, int cmdData) {
        // Two layers: dataBytes is first encrypted with devKey, then that ciphertext plus user id,
        // command and flag is encrypted again with key.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            byte[] byteKey;
            // For DES only the first 8 bytes of devKey are used; Arrays.copyOfRange zero-pads a
            // shorter key to 8.
            if (cipherType == 1) byteKey = Arrays.copyOfRange(devKey, 0, 8);
            else byteKey = devKey;

            byte[] data_encry = encryptPayload(cipherType, dataBytes, byteKey);
            bos.write(data_encry);
            bos.write(Utils.toByteArray(userId, 4));
            // write(int) keeps only the low 8 bits, so a cmdData above 255 wraps.
            bos.write(cmdData);
            // Encryption flag byte: 0 for cipher type 0, 1 for any other type.
            bos.write(cipherType == 0 ? 0 : 1);

            data_encry = encryptPayload(cipherType, bos.toByteArray(), key);
            // The header length counts only the encrypted body, not the code, length or checksum
            // bytes.
            int len = data_encry.length;

            bos.reset();
            bos.write(0x35);
            // Length goes out as two bytes through Utils.toByteArray, and computeChecksum later
            // reads exactly this many body bytes.
            bos.write(Utils.toByteArray(len, 2));
            bos.write(data_encry);
            bos.write(0x00);
            byte[] result = bos.toByteArray();
            // The last byte starts as 0x00 and is replaced with the XOR of the body bytes at
            // indices 3 to len+2.
            result[result.length - 1] = computeChecksum(result, len);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 组装指定协议编号的报文
     * 1字节	2字节	N字节	1字节
     * 协议编号	报文长度	数据体	校验位
     * 2..N-1字节 为数据体加密数据
     */
    public final byte[] buildFrameWithCode(int code, int cipherType, byte[] key, int handleName, byte[] message) {
        // Plaintext is message followed by a single flag byte of 1, encrypted once with key.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            byte[] byteKey;
            if (cipherType == 1) byteKey = Arrays.copyOfRange(key, 0, 8);
            else byteKey = key;
            bos.write(message);

            bos.write(1); // 标识
            byte[] data_encry = encryptPayload(cipherType, bos.toByteArray(), byteKey);
            int len = data_encry.length;

            bos.reset();
            // write(int) emits the low byte of code, so only values 0 to 255 survive intact.
            bos.write(code);
            bos.write(Utils.toByteArray(len, 2));
            bos.write(data_encry);
            bos.write(0x00);
            byte[] result = bos.toByteArray();
            result[result.length - 1] = computeChecksum(result, len);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 组装 0x46 报文
     * 1字节	2字节	N字节	1字节
     * 协议编号	报文长度	数据体	校验位
     * 数据体不加密
     */
    public static byte[] buildFrame70(byte[] message) {
        // Body is sent in clear, and parseResponse likewise skips decryption for 0x46 replies; the
        // length is the message length itself.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            int len = message.length;
            bos.reset();
            bos.write(0x46);
            bos.write(Utils.toByteArray(len, 2));
            bos.write(message);
            bos.write(0x00);
            byte[] result = bos.toByteArray();
            result[result.length - 1] = computeChecksum(result, len);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 组装指定协议编号的报文
     * 1字节	2字节	N字节	1字节
     * 协议编号	报文长度	数据体	校验位
     * 2..N-1字节 为数据体加密数据
     */
    public final byte[] buildFrameWithCmd(int cipherType, int code, byte[] key, byte[] message) {
        // Same frame as buildFrameWithCode, but cipherType comes first, code second, and no flag
        // byte is appended.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            byte[] byteKey;
            if (cipherType == 1) byteKey = Arrays.copyOfRange(key, 0, 8);
            else byteKey = key;
            byte[] data_encry = encryptPayload(cipherType, message, byteKey);
            int len = data_encry.length;

            bos.write(code);
            bos.write(Utils.toByteArray(len, 2));
            bos.write(data_encry);
            bos.write(0x00);
            byte[] result = bos.toByteArray();
            result[result.length - 1] = computeChecksum(result, len);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 组装 0x37 报文
     * 数据体为加密数据包括：
     * 64字节    4字节	1字节	  8字节  N字节  1字节     N字节    1字节
     * 秘钥数据  用户id	passId   mac   rnd   开锁方式  devKey   加密标识
     */
    public final byte[] buildFrame55(int cipherType, byte[] bytekey, int userId, int passId, byte[] password, byte[] mac, byte[] rnd,
                                     int openMode, byte[] devcode, byte[] devKey) {
        // 报文加密秘钥
        if (cipherType == 1) password = Arrays.copyOfRange(password, 0, 8);

        // password is the outer key, already cut to 8 bytes for DES above. The plaintext starts
        // with a fixed 64-byte block: with openMode 0, bytekey is copied raw and zero-padded;
        // otherwise it is encrypted with devcode, using openMode as the cipher type. A result
        // longer than 64 bytes throws, and the builder returns null.
        byte[] byteKey;
        byte[] keyBytes = new byte[64];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            if (openMode == 0) {
                System.arraycopy(bytekey, 0, keyBytes, 0, bytekey.length);
                bos.write(keyBytes);
            } else {
                if (openMode == 1) byteKey = Arrays.copyOfRange(devcode, 0, 8);
                else byteKey = devcode;
                // openMode 1 also truncates devKey to 8 bytes before it is written into the
                // plaintext.
                if (openMode == 1) devKey = Arrays.copyOfRange(devKey, 0, 8);

                byte[] tmpBytes = encryptPayload(openMode, bytekey, byteKey);
                System.arraycopy(tmpBytes, 0, keyBytes, 0, tmpBytes.length);
                bos.write(keyBytes);
            }
            bos.write(Utils.toByteArray(userId, 4));
            bos.write(passId);
            // Left-pads mac with zeros to 8 bytes, so a 6-byte mac gets two leading zeros; a mac
            // of 8 or more bytes is written as is.
            for (int i = 0; i < (8 - mac.length); i++) {
                bos.write(0);
            }
            bos.write(mac);
            bos.write(rnd);
            bos.write(openMode);
            bos.write(devKey);
            // Flag byte follows openMode: 0 when the key block went in raw, 1 when it was
            // encrypted.
            bos.write(openMode == 0 ? 0 : 1);

            byte[] result = bos.toByteArray();
            // Outer encryption of the whole block with cipherType and password.
            byte[] data_encry = encryptPayload(cipherType, result, password);
            int len = data_encry.length;
            bos.reset();
            bos.write(0x37);
            bos.write(Utils.toByteArray(len, 2));
            bos.write(data_encry);
            bos.write(0x00);
            result = bos.toByteArray();
            result[result.length - 1] = computeChecksum(result, len);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 组装 0x39 报文
     * 1字节	2字节	   N字节	1字节
     * 协议编号	    报文长度	数据体	    校验位
     * 2..N-1字节 为数据体加密数据：
     * 4字节	    N字节
     * 索引号     key
     */
    public final byte[] buildFrame57(int cipherType, int code, byte[] key, byte[] message) {
        // Plaintext is the 4-byte index code then key (first 8 bytes for DES); the encryption key
        // here is the message argument, not key.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            byte[] byteKey;
            if (cipherType == 1) byteKey = Arrays.copyOfRange(key, 0, 8);
            else byteKey = key;

            bos.write(Utils.toByteArray(code, 4));
            bos.write(byteKey);

            byte[] data_encry = encryptPayload(cipherType, bos.toByteArray(), message);
            bos.reset();
            int len = data_encry.length;
            bos.write(0x39);
            bos.write(Utils.toByteArray(len, 2));
            bos.write(data_encry);
            bos.write(0x00);
            byte[] result = bos.toByteArray();
            result[result.length - 1] = computeChecksum(result, len);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 组装 0x40 报文
     * 1字节	2字节	N字节	1字节
     * 协议编号	报文长度	数据体	校验位
     * 2..N-1字节 为数据体加密数据
     */
    public final byte[] buildFrame64(int cipherType, int code, byte[] key) {
        // Body is only the 4-byte code, encrypted with key.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            bos.write(Utils.toByteArray(code, 4));
            byte[] data_encry;
            byte[] byteKey;
            if (cipherType == 1) byteKey = Arrays.copyOfRange(key, 0, 8);
            else byteKey = key;
            data_encry = encryptPayload(cipherType, bos.toByteArray(), byteKey);
            bos.reset();
            int len = data_encry.length;

            bos.write(0x40);
            bos.write(Utils.toByteArray(len, 2));
            bos.write(data_encry);
            bos.write(0x00);
            byte[] result = bos.toByteArray();
            result[result.length - 1] = computeChecksum(result, len);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 发送错误码 0x4E
     * 1字节	2字节	N字节	1字节
     * 协议编号	报文长度	数据体	校验位
     * 2..N-1字节 为数据体加密数据
     * 加密数据为 ：
     * 14字节  14字节  N字节
     * 时间    时间    错误码
     * 两个时间相同时以 0 填充
     */
    public final byte[] buildFrame78(int cipherType, byte[] errCode, byte[] key, String time, String time2) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // Equal times are replaced by 28 zero bytes; otherwise both strings' bytes are written
            // without a length check, so the 14-byte layout depends on the caller passing
            // 14-character times.
            if (time.equals(time2)) {
                bos.write(new byte[14]);
                bos.write(new byte[14]);
            } else {
                bos.write(time.getBytes());
                bos.write(time2.getBytes());
            }
            bos.write(errCode);

            // key is not cut here, but encryptPayload still uses only the first 8 bytes for DES.
            byte[] data_encry = encryptPayload(cipherType, bos.toByteArray(), key);
            bos.reset();

            int len = data_encry.length;

            bos.write(0x4E);
            bos.write(Utils.toByteArray(len, 2));
            bos.write(data_encry);
            bos.write(0x00);
            byte[] result = bos.toByteArray();
            result[result.length - 1] = computeChecksum(result, len);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 组装 0x3B 报文
     * 1字节	2字节	   N字节	1字节
     * 协议编号	报文长度	数据体	校验位
     * 2..N-1字节 为数据体加密数据：
     * N字节
     * Rnd
     */
    public final byte[] buildFrame59(int cipherType, byte[] key, String rnd) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // Encrypts the random string's bytes with key as given.
            bos.write(rnd.getBytes());
            byte[] data_encry = encryptPayload(cipherType, bos.toByteArray(), key);
            bos.reset();
            int len = data_encry.length;
            bos.write(0x3B);
            bos.write(Utils.toByteArray(len, 2));
            bos.write(data_encry);
            bos.write(0x00);
            byte[] result = bos.toByteArray();
            result[result.length - 1] = computeChecksum(result, len);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 组装加密协议
     * 1字节	2字节	   N字节	1字节
     * 协议编号	报文长度	数据体	校验位
     * 2..N-1字节 为数据体加密数据：
     * N字节
     * 随机数
     */
    public final byte[] buildFrame1(int cipherType, byte[] devkey, byte[] rndBytes) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            byte[] key = devkey;
            // Truncates only keys longer than 8 bytes; a shorter DES key is zero-padded to 8
            // inside encryptPayload instead.
            if (cipherType == 1 && devkey.length > 8)
                key = Arrays.copyOfRange(devkey, 0, 8);
            // In the handshake, rndBytes is the random string that the reply must echo.
            byte[] bytes = encryptPayload(cipherType, rndBytes, key);
            int len = bytes.length;
            os.write(0x01);
            os.write(Utils.toByteArray(len, 2));
            os.write(bytes);
            os.write(0x00);

            byte[] result = os.toByteArray();
            result[result.length - 1] = computeChecksum(result, len);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 组装 0x3D 报文
     * 1字节	2字节	   N字节	1字节
     * 协议编号	报文长度	数据体	校验位
     * 2..N-1字节 为数据体加密数据：
     * N字节   4字节(可选)
     * code    logId
     */
    public final byte[] buildFrame61(int cipherType, byte[] key, byte[] code, Integer logId) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            byte[] bkey;
            if (cipherType == 1) bkey = Arrays.copyOfRange(key, 0, 8);
            else bkey = key;
            bos.write(code);
            // logId is optional: when null the body is just code, otherwise code plus 4 bytes.
            if (logId != null) bos.write(Utils.toByteArray(logId, 4));

            byte[] data_encry = encryptPayload(cipherType, bos.toByteArray(), bkey);
            int len = data_encry.length;
            bos.reset();
            bos.write(0x3D);
            bos.write(Utils.toByteArray(len, 2));
            bos.write(data_encry);
            bos.write(0x00);

            byte[] result = bos.toByteArray();
            result[result.length - 1] = computeChecksum(result, len);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /*
     * 对  应答 的数据进行处理
     */
    public final ResultModel parseResponse(int cipherType, byte[] key, byte[] resultBytes) {
        // Decodes one reply frame into model. Result code 1 marks success for most commands, and
        // 406, 407, 409, 410 and 411 mark length, checksum, decryption, unknown-command and
        // unexpected failures.
        ResultModel model = new ResultModel();

        try {

            // Read unsigned so that command bytes above 0x7F still match the cases below.
            int cmd = resultBytes[0] & 0xFF;
            model.setCmd(cmd);
            int length = Utils.toInt(Arrays.copyOfRange(resultBytes, 1, 3));

            // The slice is taken before the length checks; when the frame is too short,
            // copyOfRange zero-pads it, the checksum read below then throws, and the code becomes
            // 411.
            byte[] data = Arrays.copyOfRange(resultBytes, 3, 3 + length);
            // Lengths over 255 are refused even though the field has two bytes.
            if (length == 0 || length > 255) {
                // 长度异常
                model.setResultCode(406);
                return model;
            }
            byte check = computeChecksum(resultBytes, length);

            // The stored checksum sits right after the body, at index length+3.
            if (check != resultBytes[length + 3]) {
                // 校验位不一致
                model.setResultCode(407);
                return model;
            }
            byte[] result = null;
            // These four commands carry plain bodies, matching buildFrame70 for 0x46.
            if (cmd == 0x38 || cmd == 0x3A || cmd == 0x41 || cmd == 0x46) {
                // 这些命令的数据体不加密
                result = data;
            } else {
                switch (cipherType) {
                    case 1:
                        // DES Decrypt
                        result = DesCipher.decryptDes(Arrays.copyOfRange(key, 0, 8), data);
                        break;
                    case 2:
                        // AES Decrypt
                        result = AesCipher.decrypt(key, data);
                        break;
                    case 4:
                        // 3DES Decrypt
                        result = DesCipher.decryptDesede(key, data);
                        break;
                    // An unknown cipher type leaves result null, which falls through to code 409.
                    default:
                        result = null;
                }
            }

            if (result == null) {
                // 解密后的数据为空
                model.setResultCode(409);
                return model;
            }
            switch (cmd) {
                case 0x01:
                case 0x51:
                    // Handshake replies: the random string is recovered with Utils.XOR over the
                    // decrypted body, and code 1 is set only here, which LockCommander.handshake
                    // relies on.
                    model.setRandom(Utils.XOR(result, result.length));
                    model.setResultCode(1);
                    break;
                case 0x02:
                case 0x52:
                    // Same recovery, but no result code is set, so the code stays at whatever
                    // ResultModel starts with.
                    model.setRandom(Utils.XOR(result, result.length));
                    break;
                case 0x03:
                case 0x04:
                case 0x53:
                case 0x54:
                    model.setRandom(result);
                    break;
                case 0x46:
                case 0x4B:
                case 0x4C:
                case 0x4e:
                case 0x34:
                case 0x35:
                case 0x37:
                case 0x39:
                case 0x3B:
                case 0x3C:
                case 0x3D:
                case 0x3E:
                case 0x40:
                    // Status replies: the first decrypted byte, read unsigned, is the lock's
                    // result code.
                    model.setResultCode(result[0] & 0xFF);
                    break;
                case 0x36:
                case 0x3F:
                    // Fixed 32-byte log record; a shorter body throws and yields 411.
                    model.setLogId(Arrays.copyOfRange(result, 0, 4));
                    model.setTime(new String(Arrays.copyOfRange(result, 4, 18)));
                    model.setOpType(result[18] & 0xFF);
                    model.setOpResult(result[19] & 0xFF);
                    model.setUserId(Utils.toInt(Arrays.copyOfRange(result, 20, 24)));
                    model.setPtHid(Utils.byte2HexStr(Arrays.copyOfRange(result, 24, 32)));
                    model.setResultCode(1);
                    break;
                case 0x38:
                    // 电量 : 1个字节
                    model.setElec(result[0] & 0xFF);
                    // 厂商编码: 1个字节
                    model.setManuId(result[1] & 0xFF);
                    // 软件版本号: 2个字节
                    model.setSoftVer(Utils.toInt(Arrays.copyOfRange(result, 2, 4)));

                    // length is the frame body length, which equals the plain body here. Up to 4
                    // bytes means no type byte, so DES (1) is assumed; exactly 5 adds only the
                    // type; anything longer reads the full layout.
                    if (length > 4) {
                        if (length == 5) {
                            model.setEncrypType(result[4] & 0xFF);
                        } else {
                            // 加密方式: 1个字节
                            model.setEncrypType(result[4] & 0xFF);
                            // 硬件版本号: 2个字节
                            model.setHardver(Utils.toInt(Arrays.copyOfRange(result, 5, 7)));
                            // 安装状态: 1个字节
                            model.setInstallState(result[7] & 0xFF);
                            // 设备HID: 8个字节
                            model.setDevHid(Utils.bytesToLong(Arrays.copyOfRange(result, 8, 16)));
                            // 时间: 14个字节
                            model.setTime(new String(Arrays.copyOfRange(result, 16, 30)));
                            // 数据长度大于56 时才带有有效期的起止时间，换算成小时
                            if (length > 56) {
                                int hours = 0;
                                try {
                                    Date start = Utils.parseDate(new String(Arrays.copyOfRange(result, 30, 44)));
                                    Date end = Utils.parseDate(new String(Arrays.copyOfRange(result, 44, 58)));
                                    // Whole hours between the two 14-character dates, truncated:
                                    // start and end 36.5 hours apart give 131400000 ms / 3600000 =
                                    // 36. A parse failure leaves the value at 0.
                                    hours = (int) ((end.getTime() - start.getTime()) / (1000 * 60 * 60));
                                } catch (Exception e) {
                                }
                                model.setVaildTime(hours);
                            }
                        }
                    } else {
                        // 加密方式 :默认1 为DES
                        model.setEncrypType(1);
                    }
                    model.setResultCode(1);
                    break;
                case 0x3A:
                    // 设备 HID : 8个字节 index 0-7
                    model.setPtHid(Utils.byte2HexStr(Arrays.copyOfRange(result, 0, 8)));
                    // 厂商编码: 1个字节
                    model.setManuId(result[8] & 0xFF);
                    // 硬件版本号：2个字节
                    model.setHardver(Utils.toInt(Arrays.copyOfRange(result, 9, 11)));
                    // 软件版本号：2个字节
                    model.setSoftVer(Utils.toInt(Arrays.copyOfRange(result, 11, 13)));
                    // 加密方式:1个字节
                    model.setEncrypType(result[13] & 0xFF);
                    // 设备类型:1个字节
                    model.setDevTypes(result[14] & 0xFF);
                    // 上下锁状态 1个字节
                    model.setDoorLockState(result[15] & 0xFF);
                    // 安装状态:1个字节
                    model.setInstallState(result[16] & 0xFF);
                    // 当前时间戳:14个字节
                    model.setTime(new String(Arrays.copyOfRange(result, 17, 31)));
                    // 设备HID 8个字节
                    if (length > 31)
                        model.setDevHid(Utils.bytesToLong(Arrays.copyOfRange(result, 31, 39)));
                    model.setResultCode(1);
                    break;
                case 0x41:
                    // 时间
                    model.setTime(new String(Arrays.copyOfRange(result, 0, 14)));
                    model.setResultCode(1);
                    break;
                default:
                    // Commands not listed above are reported as 410.
                    model.setResultCode(410);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // There is unknown error
            model.setResultCode(411);
        }

        return model;
    }

    /*
     * 最终校验数据
     * 校验规则：对数据体的各字节依次异或
     */
    private static byte computeChecksum(byte[] code, int len) throws Exception {
        // XORs the body bytes at indices 3 to len+2, skipping code, length and checksum; a body of
        // 0x12, 0x34 gives 0x26.
        int sum = code[3];
        for (int i = 4; i < len + 3; i++) {
            sum = sum ^ code[i];
        }
        return (byte) sum;
    }

    /**
     * 经 加密算法 加密后的数据
     */
    private static byte[] encryptPayload(int cipherType, byte[] data, byte[] key) {
        // Returns null for cipher types other than 1, 2 and 4, which the builders turn into an
        // exception and a null frame.
        byte[] result1 = null;
        switch (cipherType) {
            case 1:
                // DES Encrypt
                result1 = DesCipher.encryptDes(Arrays.copyOfRange(key, 0, 8), data);
                break;
            case 2:
                // AES Encrypt
                result1 = AesCipher.encrypt(key, data);
                break;
            case 4:
                // 3DES DES
                result1 = DesCipher.encryptDesede(key, data);
            default:
                break;
        }
        return result1;
    }

    /**
     * 组装授权报文 0x34
     * 1字节	2字节   N字节	1字节
     * 协议编号	报文长度  数据体	校验位
     * 2..N-1字节 为数据体加密数据：
     * N字节     N字节     N字节            N字节
     * 锁MAC     用户ID    超时时间          操作类型
     * DES 时锁MAC 和用户ID 截取前 8 字节
     */
    public final byte[] buildAuthFrame52(int cipherType, byte[] key, byte[] lockMac, byte[] userId, byte[] timeOutSeconds,
                                         byte[] operaType) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // For DES the lock MAC and user id are each cut or zero-padded to 8 bytes; other types
            // write them whole, so the field boundaries depend on the sizes the caller passes.
            byte[] macBytes = cipherType == 1 ? Arrays.copyOfRange(lockMac, 0, 8) : lockMac;
            byte[] userBytes = cipherType == 1 ? Arrays.copyOfRange(userId, 0, 8) : userId;
            bos.write(macBytes);
            bos.write(userBytes);
            bos.write(timeOutSeconds);
            bos.write(operaType);

            // Encrypted with key as given; encryptPayload cuts it to 8 bytes for DES.
            byte[] data_encry = encryptPayload(cipherType, bos.toByteArray(), key);
            int len = data_encry.length;

            bos.reset();
            bos.write(0x34);
            bos.write(Utils.toByteArray(len, 2));
            bos.write(data_encry);
            bos.write(0x00);
            byte[] result = bos.toByteArray();
            result[result.length - 1] = computeChecksum(result, len);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}

/*
 * Runs the multi-step handshake with a lock and holds the send-then-wait helpers that
 * RequestSender also uses. handshake encrypts a fresh 16-character random string into frame 1 and
 * sends it through the DefaultSendMode set in the constructor. It then checks that the decrypted
 * reply carries the same string. Next it waits on the shared ResponseQueue for three more replies
 * in a fixed command order and passes each to ReplyHandler; the second result becomes the key for
 * the third, whose result is returned. Any failure returns a one-byte array holding an error code.
 */
package com.ralnodor.lockinterface.b;

import com.ralnodor.lockinterface.bean.FlagPayload;
import com.ralnodor.lockinterface.bean.ResultModel;
import com.ralnodor.lockinterface.callback.ISendModeInterface;
import com.ralnodor.lockinterface.impl.DefaultSendMode;
import com.ralnodor.lockinterface.util.Utils;

class LockCommander {

    /**
     * Result of the second follow-up reply, kept because it is the decryption key for the third.
     */
    private byte[] firstReply;
    private byte[] finalReply;

    private ISendModeInterface sendMode;

    public LockCommander() {
        this.sendMode = new DefaultSendMode();
    }

    /**
     * 按照协议要求执行 命令
     * 如果返回值是 byte 码 说明发生了错误：
     * 1 ：代表没有收到 应答，数据发送失败
     * 2 ：抛出异常
     * 3 ：应答解析失败
     * 4 ：没有收到后续应答；
     * 5： 请求与应答的随机数不匹配 ；
     * 如果返回值是 byte[] ,可以处理得到的数据
     *
     * @param cipherType 加密方式 1 DES ， 2 ： AES, 4 ：3DES ，
     */
    public final byte[] handshake(int openFlag, String devKey, int cipherType) {
        // Error carrier; it stays 0 for the two early returns below, a value outside the
        // documented codes 1 to 5.
        byte[] result = new byte[1];
        try {
            if (devKey == null || cipherType == 0) {
                return result;
            }
            if (sendMode == null) {
                return result;
            }
            PacketCodec codec = new PacketCodec();
            // Sent encrypted in frame 1; the reply must decrypt back to this same string.
            String random = Utils.getCharAndNumr(16);
            // 组装 1 协议发送数据 ，使用设备秘钥加密随机数
            byte[] data1 = codec.buildFrame1(cipherType, devKey.getBytes(), random.getBytes());
            // 开锁数据发送 需要把协议编号改成 0X51
            if (openFlag == 2) {
                data1[0] = 0x51;
            }
            byte[] reply_data1 = null;
            // 发送 1 数据并等待应答
            FlagPayload payload = sendAndReceive(sendMode, data1[0], data1);
            if (payload.getFlag())
                reply_data1 = payload.getData();
            if (reply_data1 != null) {
                ResultModel resultModel = codec.parseResponse(cipherType, devKey.getBytes(), reply_data1);
                // parseResponse sets result code 1 only for 0x01 and 0x51 replies, so a reply with
                // any other command ends in code 3.
                if (resultModel != null && resultModel.getResultCode() == 1) {
                    // compare data
                    String real_random = new String(resultModel.getRandom()).trim();
                    if (!random.equals(real_random)) {
                        result[0] = 5;
                        return result;
                    }
                } else {
                    result[0] = 3;
                    return result;
                }
            } else {
                // 没有收到应答
                result[0] = 1;
                return result;
            }
            // 82 is 0x52, so the three follow-ups are awaited as 2, 3, 4 in normal mode and as
            // 0x52, 0x53, 0x54 when opening.
            int readCmd = 2;
            if (openFlag == 2) {
                readCmd = 82;
            }
            byte[] reply_data2 = waitForReply(readCmd);

            if (reply_data2 == null) {
                result[0] = 4;
                return result;
            } else {
                new ReplyHandler(sendMode).handleRequest(devKey.getBytes(), cipherType, reply_data2);
            }

            readCmd = readCmd + 1;
            reply_data2 = waitForReply(readCmd);
            if (reply_data2 == null) {
                result[0] = 4;
                return result;
            } else {
                firstReply = new ReplyHandler(sendMode).handleRequest(devKey.getBytes(), cipherType, reply_data2);
            }

            readCmd = readCmd + 1;
            reply_data2 = waitForReply(readCmd);
            if (reply_data2 == null) {
                result[0] = 4;
                return result;
            } else {
                // 使用上一次的处理结果作为秘钥
                finalReply = new ReplyHandler(sendMode).handleRequest(firstReply, cipherType, reply_data2);
                return finalReply;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one from the codec or ReplyHandler, yields code 2.
            result[0] = 2;
        }
        return result;
    }

    /**
     * Waits on ResponseQueue for a reply keyed by replyCmd, with a 1500 limit, only if sendData
     * reports success; flag records the send result, and data stays unset when no reply arrives.
     */
    static FlagPayload sendAndReceive(ISendModeInterface sendModeInterface,
                                      int replyCmd,
                                      byte[] data) {
        FlagPayload payload = new FlagPayload();
        byte[] responseData = null;
        ResponseQueue responseQueue = ResponseQueue.getInstance();
        boolean flag = sendModeInterface.sendData(data);
        payload.setFlag(flag);
        if (flag) {
            responseData = responseQueue.waitForResponse(replyCmd, 1500);
            if (responseData != null) {
                payload.setData(responseData);
            } else {
                try {
                    // Pause of 50 ms after a missed reply before returning.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return payload;
    }

    /**
     * Waits for a reply keyed by cmd without sending anything first.
     */
    private static byte[] waitForReply(int cmd) {
        ResponseQueue responseQueue = ResponseQueue.getInstance();
        return responseQueue.waitForResponse(cmd, 1500);
    }

}

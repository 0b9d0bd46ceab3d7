/*
 * Sends a 0x34 authorization frame to the lock and returns the parsed reply. requestAuth builds
 * the frame with PacketCodec.buildAuthFrame52 and sends it through the DefaultSendMode created in
 * the constructor, using LockCommander.sendAndReceive, which waits on the shared ResponseQueue for
 * a 0x34 reply. That reply is decoded with the same device key and cipher type.
 */
package com.ralnodor.lockinterface.b;

import com.ralnodor.lockinterface.bean.FlagPayload;
import com.ralnodor.lockinterface.bean.ResultModel;
import com.ralnodor.lockinterface.callback.ISendModeInterface;
import com.ralnodor.lockinterface.impl.DefaultSendMode;

final class RequestSender {

    private ISendModeInterface sendMode;

    public RequestSender() {
        this.sendMode = new DefaultSendMode();
    }


    /**
     * 发送 0x34 授权报文并解析应答
     */
    public final ResultModel requestAuth(String lockMac, String devKey, String userId, int cipherType, byte[] operaType, byte[] timeOutSeconds) {
        // Stays 0 while all goes well; any non-zero value becomes the code of a fresh ResultModel.
        // A null send mode (408) overrides missing arguments (403) because it is checked second.
        int resultCode = 0;
        ResultModel model = null;
        if (lockMac == null || devKey == null || userId == null) {
            resultCode = 403;
        }
        if (sendMode == null) {
            resultCode = 408;
        }
        if (resultCode == 0) {
            try {
                PacketCodec codec = new PacketCodec();
                int code = 0x34;
                byte[] data = codec.buildAuthFrame52(cipherType, devKey.getBytes(), lockMac.getBytes(), userId.getBytes(), timeOutSeconds, operaType);
                if (data != null) {
                    byte[] reply_data = null;
                    FlagPayload payload = LockCommander.sendAndReceive(sendMode, code, data);
                    if (payload.getFlag())
                        reply_data = payload.getData();
                    if (reply_data != null) {
                        // A parsed reply is returned with its own result code, even when that code
                        // signals a failure.
                        model = codec.parseResponse(cipherType, devKey.getBytes(), reply_data);
                    } else {
                        // 没有收到数据或者发送失败
                        resultCode = 404;
                    }
                } else {
                    resultCode = 405;
                }
            } catch (Exception e) {
                e.printStackTrace();
                resultCode = 413;
            }
        }
        if (resultCode != 0) {
            if (model == null) {
                model = new ResultModel();
                model.setResultCode(resultCode);
            }
        }
        return model;
    }

}

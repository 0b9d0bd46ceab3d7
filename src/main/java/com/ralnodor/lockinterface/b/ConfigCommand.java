package com.ralnodor.lockinterface.b;

import com.ralnodor.lockinterface.bean.FlagPayload;
import com.ralnodor.lockinterface.bean.ResultModel;
import com.ralnodor.lockinterface.callback.ISendModeInterface;
import com.ralnodor.lockinterface.impl.DefaultSendMode;

/**
 * Sends params to the lock with command 64 and returns the parsed reply.
 */
final class ConfigCommand
{
    private ISendModeInterface sender = new DefaultSendMode();

    public ConfigCommand()
    {
    }

    /**
     * 403 for a null hid, 408 without a sender, 405 when no frame is built, 404 without reply
     * data. Exceptions are not caught.
     */
    public final ResultModel sendConfig(int openStyle, byte[] hid, int params)
    {
        ResultModel result = null;
        int result_code = 0;
        if (hid == null) {
            result_code = 403;
        }
        if (this.sender == null) {
            result_code = 408;
        }
        if (result_code == 0) {
            PacketCodec packetCodec = new PacketCodec();
            // Both the frame and the reply parse use the caller's openStyle.
            byte[] req = packetCodec.buildFrame64(openStyle, params, hid);
            if (req == null) {
                result_code = 405;
            } else {
                FlagPayload flagPayload = LockCommander.sendAndReceive(this.sender, 64, req);
                byte[] recvdata = null;
                if (flagPayload.getFlag()) {
                    recvdata = flagPayload.getData();
                }
                if (recvdata != null) {
                    result = packetCodec.parseResponse(openStyle, hid, recvdata);
                } else {
                    result_code = 404;
                }
            }
        }

        if ((result_code != 0) && (result == null)) {
            result = new ResultModel();
            result.setResultCode(result_code);
        }
        return result;
    }
}

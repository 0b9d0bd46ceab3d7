package com.ralnodor.lockinterface.b;

import com.ralnodor.lockinterface.bean.FlagPayload;
import com.ralnodor.lockinterface.bean.ResultModel;
import com.ralnodor.lockinterface.callback.ISendModeInterface;
import com.ralnodor.lockinterface.impl.DefaultSendMode;

/**
 * Sends exdata to the lock with command 59 and returns the parsed reply.
 */
final class DataCommand
{
    private ISendModeInterface sender = new DefaultSendMode();

    public DataCommand()
    {
    }

    /**
     * 403 for a null hid or exdata, 408 without a sender, 405 when no frame is built, 404 without
     * reply data. Exceptions are not caught here.
     */
    public final ResultModel sendData(int openStyle, byte[] hid, String exdata)
    {
        ResultModel result = null;
        int result_code = 0;
        if ((hid == null) || (exdata == null)) {
            result_code = 403;
        }
        if (this.sender == null) {
            result_code = 408;
        }
        if (result_code == 0) {
            PacketCodec packetCodec = new PacketCodec();
            // The caller's openStyle is used; FlagCommand builds the same frame.
            byte[] req = packetCodec.buildFrame59(openStyle, hid, exdata);
            if (req == null) {
                result_code = 405;
            } else {
                FlagPayload flagPayload = LockCommander.sendAndReceive(this.sender, 59, req);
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

package com.ralnodor.lockinterface.b;

import com.ralnodor.lockinterface.bean.FlagPayload;
import com.ralnodor.lockinterface.bean.ResultModel;
import com.ralnodor.lockinterface.callback.ISendModeInterface;
import com.ralnodor.lockinterface.impl.DefaultSendMode;

/**
 * Sends the time to the lock with command 59, under the admin session key, and returns the
 * parsed reply.
 */
final class AdminClockCommand
{
    private ISendModeInterface sender = new DefaultSendMode();

    public AdminClockCommand()
    {
    }

    /**
     * 403 for a null key or time, 408 without a sender, 405 when no frame is built, 404 without
     * reply data. Exceptions are not caught here.
     */
    public final ResultModel setClock(int openStyle, byte[] key, String time)
    {
        ResultModel result = null;
        int result_code = 0;
        if ((key == null) || (time == null)) {
            result_code = 403;
        }
        if (this.sender == null) {
            result_code = 408;
        }
        if (result_code == 0) {
            PacketCodec packetCodec = new PacketCodec();
            // The caller's openStyle is used; UserClockCommand builds the same frame.
            byte[] req = packetCodec.buildFrame59(openStyle, key, time);
            if (req == null) {
                result_code = 405;
            } else {
                FlagPayload flagPayload = LockCommander.sendAndReceive(this.sender, 59, req);
                byte[] recvdata = null;
                if (flagPayload.getFlag()) {
                    recvdata = flagPayload.getData();
                }
                if (recvdata != null) {
                    result = packetCodec.parseResponse(openStyle, key, recvdata);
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

package com.ralnodor.lockinterface.b;

import com.ralnodor.lockinterface.bean.FlagPayload;
import com.ralnodor.lockinterface.bean.ResultModel;
import com.ralnodor.lockinterface.callback.ISendModeInterface;
import com.ralnodor.lockinterface.impl.DefaultSendMode;

/**
 * Reuses the command 59 frame layout but sends it under command byte 76.
 */
final class UserClockCommand
{
    private ISendModeInterface sender = new DefaultSendMode();

    public UserClockCommand()
    {
    }

    public final ResultModel setClock(int openStyle, byte[] key, String time)
    {
        ResultModel result = null;
        int result_code = 0;
        // 403 for a null key or time, 408 without a sender, 405 when no frame is built, 404
        // without reply data.
        if ((key == null) || (time == null)) {
            result_code = 403;
        }
        if (this.sender == null) {
            result_code = 408;
        }
        if (result_code == 0) {
            PacketCodec packetCodec = new PacketCodec();
            // Both the frame and the reply parse use the caller's openStyle, as AdminClockCommand
            // does.
            byte[] req = packetCodec.buildFrame59(openStyle, key, time);
            if (req == null) {
                result_code = 405;
            } else {
                // same frame layout, sent under command byte 76
                req[0] = 76;
                FlagPayload flagPayload = LockCommander.sendAndReceive(this.sender, 76, req);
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

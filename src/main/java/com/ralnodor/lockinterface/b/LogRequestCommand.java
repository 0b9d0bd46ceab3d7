package com.ralnodor.lockinterface.b;

import com.ralnodor.lockinterface.bean.FlagPayload;
import com.ralnodor.lockinterface.bean.ResultModel;
import com.ralnodor.lockinterface.callback.ISendModeInterface;
import com.ralnodor.lockinterface.impl.DefaultSendMode;

/**
 * Asks the lock for its logs with command 64 and returns the parsed reply.
 */
final class LogRequestCommand
{
    private ISendModeInterface sender = new DefaultSendMode();

    public LogRequestCommand()
    {
    }

    /**
     * 403 for a null key, 408 without a sender, 405 when no frame is built, 404 without reply
     * data. Exceptions are not caught.
     */
    public final ResultModel requestLogs(int openStyle, byte[] key, int userId)
    {
        ResultModel result = null;
        int result_code = 0;
        if (key == null) {
            result_code = 403;
        }
        if (this.sender == null) {
            result_code = 408;
        }
        if (result_code == 0) {
            PacketCodec packetCodec = new PacketCodec();
            // Both the frame and the reply parse use the caller's openStyle.
            byte[] req = packetCodec.buildFrame64(openStyle, userId, key);
            if (req == null) {
                result_code = 405;
            } else {
                FlagPayload flagPayload = LockCommander.sendAndReceive(this.sender, 64, req);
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

/*
 * Queries the lock with command 56, using a four-byte request that holds only the command byte,
 * and parses the reply without a session key. Any exception while sending or parsing becomes code
 * 413.
 */
package com.ralnodor.lockinterface.b;

import com.ralnodor.lockinterface.bean.FlagPayload;
import com.ralnodor.lockinterface.bean.ResultModel;
import com.ralnodor.lockinterface.callback.ISendModeInterface;
import com.ralnodor.lockinterface.impl.DefaultSendMode;

final class InfoCommand
{
    private ISendModeInterface sender = new DefaultSendMode();

    public InfoCommand()
    {
    }

    public final ResultModel queryInfo()
    {
        ResultModel result = null;
        // Zero means no local failure so far; any nonzero value becomes the returned code.
        int result_code = 0;
        if (this.sender == null) {
            result_code = 408;
        }
        try {
            if (result_code == 0) {
                PacketCodec packetCodec = new PacketCodec();
                // Only byte 0 is set, to 56, so no caller data or key goes into the request.
                byte[] req = new byte[4];
                req[0] = 56;
                byte[] recvdata = null;
                FlagPayload flagPayload = LockCommander.sendAndReceive(this.sender, 56, req);
                if (flagPayload.getFlag()) {
                    recvdata = flagPayload.getData();
                }
                if (recvdata != null) {
                    // The reply is parsed with openStyle 0 and a one-byte zeroed key, the same
                    // pair PtInfoCommand uses.
                    result = packetCodec.parseResponse(0, new byte[1], recvdata);
                } else {
                    result_code = 404;
                }
            }
        } catch (Exception e) {
            // A thrown exception leaves result null, so the final block returns a model holding
            // only 413.
            result_code = 413;
            e.printStackTrace();
        }
        if ((result_code != 0) && (result == null)) {
            result = new ResultModel();
            result.setResultCode(result_code);
        }
        return result;
    }
}

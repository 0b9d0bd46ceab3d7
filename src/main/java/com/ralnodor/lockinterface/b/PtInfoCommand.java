/*
 * Queries the lock with command 58, using the same four-byte request and keyless reply parse as
 * InfoCommand, but exceptions here are not caught.
 */
package com.ralnodor.lockinterface.b;

import com.ralnodor.lockinterface.bean.FlagPayload;
import com.ralnodor.lockinterface.bean.ResultModel;
import com.ralnodor.lockinterface.callback.ISendModeInterface;
import com.ralnodor.lockinterface.impl.DefaultSendMode;

final class PtInfoCommand
{
    private ISendModeInterface sender = new DefaultSendMode();

    public PtInfoCommand()
    {
    }

    public final ResultModel queryPtInfo()
    {
        ResultModel result = null;
        int result_code = 0;
        if (this.sender == null) {
            result_code = 408;
        }
        if (result_code == 0) {
            PacketCodec packetCodec = new PacketCodec();
            // Only byte 0 is set, to 58; the other three bytes stay zero.
            byte[] req = new byte[4];
            req[0] = 58;
            byte[] recvdata = null;
            FlagPayload flagPayload = LockCommander.sendAndReceive(this.sender, 58, req);
            if (flagPayload.getFlag()) {
                recvdata = flagPayload.getData();
            }
            if (recvdata != null) {
                result = packetCodec.parseResponse(0, new byte[1], recvdata);
            } else {
                result_code = 404;
            }
        }

        // This test does not check result, but result_code is nonzero only when no parse happened,
        // so result is null whenever this branch runs.
        if (result_code != 0) {
            result = new ResultModel();
            result.setResultCode(result_code);
        }
        return result;
    }
}

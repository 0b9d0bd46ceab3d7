package com.ralnodor.lockinterface.b;

import com.ralnodor.lockinterface.bean.FlagPayload;
import com.ralnodor.lockinterface.bean.ResultModel;
import com.ralnodor.lockinterface.callback.ISendModeInterface;
import com.ralnodor.lockinterface.impl.DefaultSendMode;

/**
 * Sends command 78 with time, signature and data, and returns the parsed reply.
 */
final class RegisterCommand
{
    private ISendModeInterface sender = new DefaultSendMode();

    public RegisterCommand()
    {
    }

    public final ResultModel registerDevice(int opttyle, byte[] hid, byte[] time, String signature, String data)
    {
        ResultModel result = null;
        int result_code = 0;
        // Only time, signature and data are checked before the frame is built; hid goes to
        // buildFrame78 as given.
        if ((time == null) || (signature == null) || (data == null)) {
            result_code = 403;
        }
        if (this.sender == null) {
            result_code = 408;
        }
        if (result_code == 0) {
            PacketCodec packetCodec = new PacketCodec();
            byte[] req = packetCodec.buildFrame78(opttyle, hid, time, signature, data);
            if (req == null) {
                result_code = 405;
            } else {
                FlagPayload flagPayload = LockCommander.sendAndReceive(this.sender, 78, req);
                byte[] recvdata = null;
                if (flagPayload.getFlag()) {
                    recvdata = flagPayload.getData();
                }
                if (recvdata != null) {
                    // The reply is parsed against time, not hid.
                    result = packetCodec.parseResponse(opttyle, time, recvdata);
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

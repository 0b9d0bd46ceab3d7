package com.ralnodor.lockinterface.b;

import com.ralnodor.lockinterface.bean.FlagPayload;
import com.ralnodor.lockinterface.bean.ResultModel;
import com.ralnodor.lockinterface.callback.ISendModeInterface;
import com.ralnodor.lockinterface.impl.DefaultSendMode;

/**
 * Sends command 78 with the hid and the registration's begin and end times, and returns the
 * parsed reply.
 */
final class RegisterCommand
{
    private ISendModeInterface sender = new DefaultSendMode();

    public RegisterCommand()
    {
    }

    public final ResultModel registerDevice(int openStyle, byte[] hid, byte[] key, String begin, String end)
    {
        ResultModel result = null;
        int result_code = 0;
        // Only key, begin and end are checked before the frame is built; hid goes to
        // buildFrame78 as given.
        if ((key == null) || (begin == null) || (end == null)) {
            result_code = 403;
        }
        if (this.sender == null) {
            result_code = 408;
        }
        if (result_code == 0) {
            PacketCodec packetCodec = new PacketCodec();
            byte[] req = packetCodec.buildFrame78(openStyle, hid, key, begin, end);
            if (req == null) {
                result_code = 405;
            } else {
                FlagPayload flagPayload = LockCommander.sendAndReceive(this.sender, 78, req);
                byte[] recvdata = null;
                if (flagPayload.getFlag()) {
                    recvdata = flagPayload.getData();
                }
                if (recvdata != null) {
                    // The reply is decrypted with key, as the request was encrypted.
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

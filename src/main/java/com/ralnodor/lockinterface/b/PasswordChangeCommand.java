package com.ralnodor.lockinterface.b;

import com.ralnodor.lockinterface.bean.FlagPayload;
import com.ralnodor.lockinterface.bean.ResultModel;
import com.ralnodor.lockinterface.callback.ISendModeInterface;
import com.ralnodor.lockinterface.impl.DefaultSendMode;

/**
 * Sends command 57 carrying the new key, encrypted with the old one, both given as strings.
 */
final class PasswordChangeCommand
{
    private ISendModeInterface sender = new DefaultSendMode();

    public PasswordChangeCommand()
    {
    }

    /**
     * oldKey and newKey become bytes through the platform default charset, not by hex decoding,
     * and userId goes into the frame.
     */
    public final ResultModel changePassword(String oldKey, String newKey, int pwdLength, int userId)
    {
        ResultModel result = null;
        int result_code = 0;
        // The argument checks sit inside the try, so any exception in the method ends as 413.
        try {
            if ((newKey == null) || (oldKey == null)) {
                result_code = 403;
            }
            if (this.sender == null) {
                result_code = 408;
            }
            if (result_code == 0) {
                PacketCodec packetCodec = new PacketCodec();
                // openStyle is fixed at 4 for both building the frame and parsing the reply.
                byte[] req = packetCodec.buildFrame57(4, userId, newKey.getBytes(), oldKey.getBytes());
                if (req == null) {
                    result_code = 405;
                } else {
                    FlagPayload flagPayload = LockCommander.sendAndReceive(this.sender, 57, req);
                    byte[] recvdata = null;
                    if (flagPayload.getFlag()) {
                        recvdata = flagPayload.getData();
                    }
                    if (recvdata != null) {
                        // The reply is decrypted with the same oldKey bytes that encrypted the
                        // request.
                        result = packetCodec.parseResponse(4, oldKey.getBytes(), recvdata);
                    } else {
                        result_code = 404;
                    }
                }
            }
        } catch (Exception e) {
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

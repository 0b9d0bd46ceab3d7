package com.ralnodor.lockinterface.b;

import com.ralnodor.lockinterface.bean.FlagPayload;
import com.ralnodor.lockinterface.bean.ResultModel;
import com.ralnodor.lockinterface.callback.ISendModeInterface;
import com.ralnodor.lockinterface.impl.DefaultSendMode;

/**
 * Builds a command 53 frame from the grant data and the admin password (devKey), under the
 * admin session key, and returns the lock's parsed reply.
 */
final class PasswordCommand
{
    private ISendModeInterface sender = new DefaultSendMode();

    public PasswordCommand()
    {
    }

    /**
     * Local failures come back as a ResultModel with only a code: 403 for a null key, devKey or
     * authData, 408 with no sender, 405 when no frame is built, 404 without reply data, 413 on any
     * exception.
     */
    public final ResultModel sendEncrypted(int openStyle, byte[] key, String devKey, int userId, byte[] authData, int pwdLength)
    {
        ResultModel result = null;
        int result_code = 0;
        if ((devKey == null) || (key == null) || (authData == null)) {
            result_code = 403;
        }
        // This check runs after the argument test, so 408 wins over 403 when both apply.
        if (this.sender == null) {
            result_code = 408;
        }
        if (result_code == 0) {
            try {
                PacketCodec packetCodec = new PacketCodec();
                // devKey is converted with getBytes(), so its bytes follow the platform default
                // charset.
                byte[] req = packetCodec.buildFrame53(openStyle, key, devKey.getBytes(), authData, userId, 1);
                if (req == null) {
                    result_code = 405;
                } else {
                    FlagPayload flagPayload = LockCommander.sendAndReceive(sender, 53, req);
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
            } catch (Exception e) {
                result_code = 413;
                e.printStackTrace();
            }
        }

        // A parsed reply is returned as is; only a missing one is replaced by a bare code.
        if ((result_code != 0) && (result == null)) {
            result = new ResultModel();
            result.setResultCode(result_code);
        }
        return result;
    }
}

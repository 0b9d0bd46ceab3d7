/*
 * Wraps the caller's data in a command 70 frame, sends it through the default sender, and parses
 * the lock's reply into a ResultModel. Local failures return a ResultModel that carries only a
 * code.
 */
package com.ralnodor.lockinterface.b;

import com.ralnodor.lockinterface.bean.FlagPayload;
import com.ralnodor.lockinterface.bean.ResultModel;
import com.ralnodor.lockinterface.callback.ISendModeInterface;
import com.ralnodor.lockinterface.impl.DefaultSendMode;

final class EncodeCommand
{
    private ISendModeInterface sender = new DefaultSendMode();

    public EncodeCommand()
    {
    }

    public final ResultModel sendEncoded(byte[] data)
    {
        ResultModel packetResult = null;
        // Later checks overwrite earlier ones, so with null data and no sender the code is 408,
        // not 403.
        int result_code = 0;
        if (data == null) {
            result_code = 403;
        }
        if (this.sender == null) {
            result_code = 408;
        }
        if (result_code == 0) {
            PacketCodec packetCodec = new PacketCodec();
            // buildFrame70 is static and takes no key or openStyle; a null frame gives 405.
            byte[] packet = PacketCodec.buildFrame70(data);
            if (packet == null) {
                result_code = 405;
            } else {
                // The reply counts only when its flag is set; otherwise recvdata stays null and
                // the code becomes 404.
                FlagPayload flagPayload = LockCommander.sendAndReceive(this.sender, 70, packet);
                byte[] recvdata = null;
                if (flagPayload.getFlag()) {
                    recvdata = flagPayload.getData();
                }
                if (recvdata != null) {
                    // The reply of this command is not encrypted, so it is parsed with openStyle 0
                    // and a null key.
                    packetResult = packetCodec.parseResponse(0, null, recvdata);
                } else {
                    result_code = 404;
                }
            }
        }

        if ((result_code != 0) && (packetResult == null)) {
            packetResult = new ResultModel();
            packetResult.setResultCode(result_code);
        }
        return packetResult;
    }
}

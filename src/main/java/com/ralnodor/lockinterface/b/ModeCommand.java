package com.ralnodor.lockinterface.b;

import com.ralnodor.lockinterface.bean.FlagPayload;
import com.ralnodor.lockinterface.bean.ResultModel;
import com.ralnodor.lockinterface.callback.ISendModeInterface;
import com.ralnodor.lockinterface.impl.DefaultSendMode;

/**
 * Reuses the command 61 frame layout but sends it under command byte 75.
 */
final class ModeCommand
{
    private ISendModeInterface sender = new DefaultSendMode();

    public ModeCommand()
    {
    }

    /**
     * The frame carries hid, encrypted with the bytes of the key string. Only key is checked, and
     * hid is passed through as given.
     */
    public final ResultModel setMode(int openStyle, String key, byte[] hid)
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
            // Built with a null time value, unlike TimeSyncCommand.
            byte[] req = packetCodec.buildFrame61(openStyle, key.getBytes(), hid, null);
            if (req == null) {
                result_code = 405;
            } else {
                // same frame layout, sent under command byte 75
                req[0] = 75;
                // The byte passed here matches the rewritten first byte of req.
                FlagPayload flagPayload = LockCommander.sendAndReceive(this.sender, 75, req);
                byte[] recvdata = null;
                if (flagPayload.getFlag()) {
                    recvdata = flagPayload.getData();
                }
                if (recvdata != null) {
                    result = packetCodec.parseResponse(openStyle, key.getBytes(), recvdata);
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

package com.ralnodor.lockinterface.b;

import com.ralnodor.lockinterface.bean.FlagPayload;
import com.ralnodor.lockinterface.bean.ResultModel;
import com.ralnodor.lockinterface.callback.ISendModeInterface;
import com.ralnodor.lockinterface.impl.DefaultSendMode;

/**
 * Sends the current time to the lock with command 61.
 */
final class TimeSyncCommand
{
    private ISendModeInterface sender = new DefaultSendMode();

    public TimeSyncCommand()
    {
    }

    public final ResultModel syncTime(int openStyle, String key, byte[] hid)
    {
        ResultModel result = null;
        int result_code = 0;
        // Only key is checked; hid is passed through as given.
        if (key == null) {
            result_code = 403;
        }
        if (this.sender == null) {
            result_code = 408;
        }
        if (result_code == 0) {
            PacketCodec packetCodec = new PacketCodec();
            // current time in seconds since the epoch
            int curtime = (int) (System.currentTimeMillis() / 1000L);
            // The frame carries hid and the time, encrypted with the bytes of the key string.
            // ModeCommand builds this same frame with a null time.
            byte[] req = packetCodec.buildFrame61(openStyle, key.getBytes(), hid, Integer.valueOf(curtime));
            if (req == null) {
                result_code = 405;
            } else {
                FlagPayload flagPayload = LockCommander.sendAndReceive(this.sender, 61, req);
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

package com.ralnodor.lockinterface.b;

import com.ralnodor.lockinterface.bean.FlagPayload;
import com.ralnodor.lockinterface.bean.Grant;
import com.ralnodor.lockinterface.bean.ResultModel;
import com.ralnodor.lockinterface.callback.ISendModeInterface;
import com.ralnodor.lockinterface.impl.DefaultSendMode;
import com.ralnodor.lockinterface.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends command 55 grant frames, either one per Grant in listData or a single frame with
 * zero-filled key fields.
 */
final class GrantCommand
{
    private ISendModeInterface sender = new DefaultSendMode();

    public GrantCommand()
    {
    }

    /**
     * A zero user id or a passId above 2 gives 403. With a nonzero passId each grant is sent in
     * turn. A grant whose frame is not built, that gets no reply data, or whose reply code is not
     * 1 sets the final code to 0 and adds its hid to the fail list. Otherwise the code is 1.
     * A nonzero passId without grants gives 403 too.
     */
    public final ResultModel sendGrants(int openStyle, byte[] key, int userId, int passId, List<Grant> listData)
    {
        PacketCodec packetCodec = new PacketCodec();
        // Collects the getHid() strings of grants that failed.
        List fail = new ArrayList();
        ResultModel result = null;
        int result_code = 0;
        if ((key == null) || (userId == 0) || (passId > 2)) {
            result_code = 403;
        }
        if (this.sender == null) {
            result_code = 408;
        }
        try {
            if (result_code == 0) {
                if (passId != 0) {
                    if ((listData == null) || (listData.size() == 0)) {
                        result = new ResultModel();
                        result.setResultCode(403);
                        return result;
                    }
                    boolean success = true;

                    for (Grant grant : listData) {
                        // The grant's hid and devMac are hex strings turned into bytes, while the
                        // init and auth keys go through getBytes(). Every frame uses openStyle.
                        byte[] req = packetCodec.buildFrame55(openStyle, grant.getDevkey(), userId, passId, key, Utils
                                .hexStringToBytes(grant.getHid()), Utils.hexStringToBytes(grant.getDevMac()), grant.getEncMdoe(), grant.getDevInitKey().getBytes(), grant.getDevAuthKey().getBytes());

                        if (req == null) {
                            success = false;
                            fail.add(grant.getHid());
                        } else {
                            byte[] recvdata = null;
                            FlagPayload flagPayload = LockCommander.sendAndReceive(sender, 55, req);
                            if (flagPayload.getFlag()) {
                                recvdata = flagPayload.getData();
                            } else {
                                result_code = 412;
                            }

                            if (recvdata != null) {
                                // result is overwritten for each grant, so after the loop it holds
                                // the last parsed reply, whose code is then replaced by 1 or 0.
                                result = packetCodec.parseResponse(openStyle, key, recvdata);
                                if ((result != null) && (result.getResultCode() != 1)) {
                                    success = false;
                                    fail.add(grant.getHid());
                                }
                            }
                            else {
                                success = false;
                                fail.add(grant.getHid());
                            }
                        }
                        // short pause between consecutive grants
                        Thread.sleep(50L);
                    }
                    // Covers the case where the last reply was not parsed into a result.
                    if (result == null) {
                        result = new ResultModel();
                    }
                    if (success) {
                        result.setResultCode(1);
                    } else {
                        result.setResultCode(0);
                    }
                    result.setFailhids(fail);
                } else {
                    // With passId 0, listData is ignored and one frame is sent with zero-filled
                    // key fields and the caller's key in the init-key position.
                    byte[] req = packetCodec.buildFrame55(openStyle, new byte[64], userId, 0, key, new byte[8], "000000".getBytes(), 0, key, "0000000000000000".getBytes());
                    if (req == null) {
                        result_code = 405;
                    } else {
                        FlagPayload flagPayload = LockCommander.sendAndReceive(sender, 55, req);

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
            }
        } catch (Exception e) {
            // This also catches InterruptedException from the pause between grants; a result
            // already built by then is returned instead of 413.
            e.printStackTrace();
            result_code = 413;
        }
        if ((result_code != 0) && (result == null)) {
            result = new ResultModel();
            result.setResultCode(result_code);
        }
        return result;
    }
}

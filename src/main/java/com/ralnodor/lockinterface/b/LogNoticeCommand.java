package com.ralnodor.lockinterface.b;

import com.ralnodor.lockinterface.bean.ResultModel;
import com.ralnodor.lockinterface.callback.ISendModeInterface;
import com.ralnodor.lockinterface.impl.DefaultSendMode;

/**
 * Waits for a queued frame of command 63 and passes it, with key, to CommandSender.
 */
final class LogNoticeCommand
{
    private ISendModeInterface sender = new DefaultSendMode();

    public LogNoticeCommand()
    {
    }

    public final ResultModel readLog(int openStyle, byte[] key)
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
            byte[] recv = ResponseQueue.getInstance().waitForNotify(1500L);
            // only a frame of command 63 is accepted here
            if ((recv != null) && (recv[0] == 63)) {
                CommandSender SendCmd = new CommandSender(this.sender);
                // The cipher type argument to sendRequest is fixed at 4.
                result = SendCmd.sendRequest(key, 4, recv);
            } else {
                // A timeout and a frame for another command both give 404.
                result_code = 404;
            }
        }

        if (result_code != 0) {
            result = new ResultModel();
            result.setResultCode(result_code);
        }
        return result;
    }
}

package com.ralnodor.lockinterface.b;

import com.ralnodor.lockinterface.bean.ResultModel;
import com.ralnodor.lockinterface.callback.ISendModeInterface;
import com.ralnodor.lockinterface.impl.DefaultSendMode;

/**
 * Takes the next frame from ResponseQueue and passes it, with key and openStyle, to
 * CommandSender.sendRequest.
 */
final class ReadCommand
{
    private ISendModeInterface sender = new DefaultSendMode();

    public ReadCommand()
    {
    }

    public final ResultModel readResponse(int openStyle, byte[] key)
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
            // wait up to 1.5 s for a frame from the lock
            byte[] recv = ResponseQueue.getInstance().waitForNotify(1500L);
            if (recv != null) {
                CommandSender SendCmd = new CommandSender(this.sender);
                result = SendCmd.sendRequest(key, openStyle, recv);
            } else {
                result_code = 404;
            }
        }

        // This test ignores result, which is still null whenever a code was set.
        if (result_code != 0) {
            result = new ResultModel();
            result.setResultCode(result_code);
        }
        return result;
    }
}

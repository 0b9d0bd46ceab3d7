package com.ralnodor.lockinterface.b;

import com.ralnodor.lockinterface.bean.ResultModel;
import com.ralnodor.lockinterface.callback.ISendModeInterface;

final class CommandSender {

	private ISendModeInterface sendMode;

	public CommandSender(ISendModeInterface sendMode){
		this.sendMode = sendMode;
	}

	/**
	 * Parses the response and sends the acknowledgement
	 */
	public final ResultModel sendRequest(byte[] mode, int respCode, byte[] cmd) {

		PacketCodec codec = new PacketCodec();
		/**
		 * step 1,Parse the reply
		 */
		ResultModel model = codec.parseResponse(respCode, mode, cmd);
		if(sendMode==null){
			model.setResultCode(408);
		}
		/**
		 * step 2,Reply command
		 */
		if (model != null&&sendMode!=null) {
			byte[] resp = codec.buildFrameWithCode(cmd[0], respCode, mode, 1, model.getLogId());
			sendMode.sendData(resp);
		}

		return model;
	}

}

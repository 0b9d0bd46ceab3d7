/*
 * Parses an incoming frame with the given cipher type and key and, only when a send channel
 * exists, answers it with a frame that repeats the incoming command byte and the parsed log id.
 */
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
	public final ResultModel sendRequest(byte[] key, int cipherType, byte[] frame) {

		PacketCodec codec = new PacketCodec();
		/**
		 * step 1,Parse the reply
		 */
		ResultModel model = codec.parseResponse(cipherType, key, frame);
		if(sendMode==null){
			model.setResultCode(408);
		}
		/**
		 * step 2,Reply command
		 */
		if (model != null&&sendMode!=null) {
			// frame[0] is the command byte being acknowledged, and 1 is passed as the result code.
			byte[] resp = codec.buildFrameWithCode(frame[0], cipherType, key, 1, model.getLogId());
			sendMode.sendData(resp);
		}

		return model;
	}

}

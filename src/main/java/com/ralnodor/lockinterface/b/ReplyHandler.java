package com.ralnodor.lockinterface.b;

import com.ralnodor.lockinterface.bean.ResultModel;
import com.ralnodor.lockinterface.callback.ISendModeInterface;

final class ReplyHandler {

	private ISendModeInterface sendMode=null;

	public ReplyHandler(ISendModeInterface sendMode){
		this.sendMode = sendMode;
	}

	/**
	 * Parses the reply and sends the acknowledgement
	 * @return key for commands 2 and 82, the random number for 3, 83, 4 and 84, otherwise null
	 */
	public final byte[] handleRequest(byte[] key,int cipherType,byte[] frame){
		try {
			PacketCodec codec = new PacketCodec();
			int code = frame[0]&0xff;
			byte[] data =null;
			switch(code){
				case 2:
				case 82:
					data = key;
					/**
					 * step 1,Acknowledge the reply
					 */
					ResultModel model = codec.parseResponse(cipherType, key, frame);
					if(model!=null){
						byte[] resp = codec.buildFrameWithCmd(cipherType, code, data, model.getRandom());
						sendMode.sendData(resp);
					}
					break;
				case 3:
				case 83:
					/**
					 * step 1, Acknowledge the reply with the random number
					 */
					data = null;
					model = codec.parseResponse(cipherType, key, frame);
					if(model!=null){
						data = model.getRandom();
						byte[] resp = codec.buildFrameWithCmd(cipherType, code, data,model.getRandom());
						sendMode.sendData(resp);
					}
					break;
				case 4:
				case 84:
					/**
					 * step 1, Acknowledge the reply with the random number
					 */
					data = null;
					model = codec.parseResponse(cipherType, key, frame);
					if(model!=null){
						data = model.getRandom();
						byte[] resp = codec.buildFrameWithCmd(cipherType, code, data,model.getRandom());
						sendMode.sendData(resp);
					}
					break;
				default:
					return null;
			}
			return data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}

/*
 * Implementers supply byte transmission reporting a boolean, plus a text log sink.
 */
package com.ralnodor.lockinterface.callback;

public interface ISendModeInterface {

	/**
	 * 发送数据
	 */
	boolean sendData(byte[] data);
	
	/**
	 * 记录日志
	 */
	void writeLog(String data);
}

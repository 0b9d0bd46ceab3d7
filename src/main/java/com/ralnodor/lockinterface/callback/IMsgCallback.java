/*
 * Delivers results two ways: raw bytes to authResult, a ResultModel to logResult.
 */
package com.ralnodor.lockinterface.callback;

import com.ralnodor.lockinterface.bean.ResultModel;

public interface IMsgCallback {

	/**
	 * 认证结果
	 */
	void authResult(byte[]  pay);
	
	/**
	 * 日志结果
	 */
	void logResult(ResultModel result);
}

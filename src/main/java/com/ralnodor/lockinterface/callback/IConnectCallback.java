/*
 * Single-method callback; implementers supply what close() does.
 */
package com.ralnodor.lockinterface.callback;

public interface IConnectCallback {

	void close();
}

package com.quadetia.engine.android.util;

/**
 * Pass a result to caller via callback function
 */
public interface ICallback {

	public void callback(Object result);
}

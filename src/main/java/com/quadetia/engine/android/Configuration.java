/*
 * Holds a compile-time debug flag, set to true.
 */
package com.quadetia.engine.android;

public abstract class Configuration {

	public static final boolean DEBUG = true;
}

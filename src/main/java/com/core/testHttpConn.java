package com.core;

/**
 * GameActivity keeps a field of this type and calls nothing on it.
 */
public class testHttpConn {
}

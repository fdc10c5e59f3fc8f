/*
 * Adds nothing to DisplayObject; it only gives layers their own type.
 */
package com.quadetia.engine.android;

public class Layer extends DisplayObject {

}

/*
 * Holds an x and y integer position, both starting at zero.
 */
package com.quadetia.engine.android;

public class Camera {

	public int x = 0;
	public int y = 0;
	
	public Camera() {
		
	}
	
}

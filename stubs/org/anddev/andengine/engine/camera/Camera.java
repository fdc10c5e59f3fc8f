/* Stand-in for AndEngine (GLES1), a game engine and renderer served by no registry: only the members
 * that the tower game calls. It runs the update loop and the touch dispatch, and draws nothing. */
package org.anddev.andengine.engine.camera;

public class Camera {
	private final float mWidth;
	private final float mHeight;

	public Camera(final float pX, final float pY, final float pWidth, final float pHeight) {
		mWidth = pWidth;
		mHeight = pHeight;
	}

	public float getWidth() {
		return mWidth;
	}

	public float getHeight() {
		return mHeight;
	}
}

/* Stand-in for AndEngine (GLES1), a game engine and renderer served by no registry: only the members
 * that the tower game calls. It runs the update loop and the touch dispatch, and draws nothing. */
package org.anddev.andengine.opengl.texture.region;

public class TextureRegion {
	private final String mName;
	private final int mWidth;
	private final int mHeight;

	public TextureRegion(final String pName, final int pWidth, final int pHeight) {
		mName = pName;
		mWidth = pWidth;
		mHeight = pHeight;
	}

	public String getName() {
		return mName;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
}

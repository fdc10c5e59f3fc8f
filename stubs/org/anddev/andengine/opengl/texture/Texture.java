/* Stand-in for AndEngine (GLES1), a game engine and renderer served by no registry: only the members
 * that the tower game calls. It runs the update loop and the touch dispatch, and draws nothing. */
package org.anddev.andengine.opengl.texture;

public class Texture {
	public Texture(final int pWidth, final int pHeight, final TextureOptions pTextureOptions) {
	}
}

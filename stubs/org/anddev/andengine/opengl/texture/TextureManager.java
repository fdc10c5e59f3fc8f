/* Stand-in for AndEngine (GLES1), a game engine and renderer served by no registry: only the members
 * that the tower game calls. It runs the update loop and the touch dispatch, and draws nothing. */
package org.anddev.andengine.opengl.texture;

import java.util.HashSet;
import java.util.Set;

public class TextureManager {
	private final Set<Texture> mTextures = new HashSet<Texture>();

	public boolean loadTexture(final Texture pTexture) {
		return mTextures.add(pTexture);
	}
}

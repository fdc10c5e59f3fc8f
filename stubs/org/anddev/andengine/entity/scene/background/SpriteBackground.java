/* Stand-in for AndEngine (GLES1), a game engine and renderer served by no registry: only the members
 * that the tower game calls. It runs the update loop and the touch dispatch, and draws nothing. */
package org.anddev.andengine.entity.scene.background;

import org.anddev.andengine.entity.sprite.Sprite;

public class SpriteBackground {
	private final Sprite mSprite;

	public SpriteBackground(final Sprite pSprite) {
		mSprite = pSprite;
	}

	public Sprite getSprite() {
		return mSprite;
	}
}

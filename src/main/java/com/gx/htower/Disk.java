/*
 * Sprite for one disk that also carries an index and a width; both are public, set by callers, and
 * start at 0.
 */
package com.gx.htower;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class Disk extends Sprite {
	public int index;
	public int diskWidth;

	public Disk(final float pX, final float pY, final TextureRegion pTextureRegion) {
		super(pX, pY, pTextureRegion);
	}
}

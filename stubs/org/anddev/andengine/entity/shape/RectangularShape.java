/* Stand-in for AndEngine (GLES1), a game engine and renderer served by no registry: only the members
 * that the tower game calls. It runs the update loop and the touch dispatch, and draws nothing. */
package org.anddev.andengine.entity.shape;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;

public abstract class RectangularShape extends Entity implements Scene.ITouchArea {
	protected final float mWidth;
	protected final float mHeight;

	public RectangularShape(final float pX, final float pY, final float pWidth, final float pHeight) {
		super(pX, pY);
		mWidth = pWidth;
		mHeight = pHeight;
	}

	public float getWidth() {
		return mWidth;
	}

	/** Unscaled. */
	public float getHeight() {
		return mHeight;
	}

	@Override
	public boolean contains(final float pX, final float pY) {
		final float x = getSceneX();
		final float y = getSceneY();
		return pX >= x && pX < x + mWidth && pY >= y && pY < y + mHeight;
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX,
			final float pTouchAreaLocalY) {
		return false;
	}
}

/* Stand-in for AndEngine (GLES1), a game engine and renderer served by no registry: only the members
 * that the tower game calls. It runs the update loop and the touch dispatch, and draws nothing. */
package org.anddev.andengine.input.touch;

import android.view.MotionEvent;

/** One touch event (press, move or release, as MotionEvent's action), in camera coordinates. */
public class TouchEvent {
	private final float mX;
	private final float mY;
	private final int mAction;

	public TouchEvent(final float pX, final float pY, final int pAction) {
		mX = pX;
		mY = pY;
		mAction = pAction;
	}

	public boolean isActionDown() {
		return mAction == MotionEvent.ACTION_DOWN;
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}
}

/* Stand-in for AndEngine (GLES1), a game engine and renderer served by no registry: only the members
 * that the tower game calls. It runs the update loop and the touch dispatch, and draws nothing. */
package org.anddev.andengine.entity.scene;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.input.touch.TouchEvent;

public class Scene extends Entity {
	public interface ITouchArea {
		boolean contains(float pX, float pY);

		boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY);
	}

	public interface IOnSceneTouchListener {
		boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent);
	}

	private final List<ITouchArea> mTouchAreas = new ArrayList<ITouchArea>();
	private final List<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private IOnSceneTouchListener mOnSceneTouchListener;
	private SpriteBackground mBackground;
	private boolean mBackgroundEnabled = true;
	private Scene mChildScene;
	private boolean mChildSceneModalUpdate;
	private boolean mChildSceneModalTouch;

	/** Makes that many empty layers as the first children. */
	public Scene(final int pLayerCount) {
		super(0, 0);
		for (int i = 0; i < pLayerCount; i++) {
			attachChild(new Entity(0, 0));
		}
	}

	public void setBackground(final SpriteBackground pBackground) {
		mBackground = pBackground;
	}

	public SpriteBackground getBackground() {
		return mBackgroundEnabled ? mBackground : null;
	}

	public void setBackgroundEnabled(final boolean pEnabled) {
		mBackgroundEnabled = pEnabled;
	}

	/** Binding keeps a press's area for its later moves; one event per tap needs no binding here. */
	public void setTouchAreaBindingEnabled(final boolean pEnabled) {
	}

	public void setOnSceneTouchListener(final IOnSceneTouchListener pListener) {
		mOnSceneTouchListener = pListener;
	}

	public void registerTouchArea(final ITouchArea pTouchArea) {
		mTouchAreas.add(pTouchArea);
	}

	public boolean unregisterTouchArea(final ITouchArea pTouchArea) {
		return mTouchAreas.remove(pTouchArea);
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.add(pUpdateHandler);
	}

	public boolean hasChildScene() {
		return mChildScene != null;
	}

	public Scene getChildScene() {
		return mChildScene;
	}

	/** A modal-draw child hides its parent; drawing is not done here, so that flag is not kept. */
	public void setChildScene(final Scene pChildScene, final boolean pModalDraw, final boolean pModalUpdate,
			final boolean pModalTouch) {
		mChildScene = pChildScene;
		mChildSceneModalUpdate = pModalUpdate;
		mChildSceneModalTouch = pModalTouch;
	}

	public void clearChildScene() {
		mChildScene = null;
	}

	/** A modal-update child pauses this scene's own handlers. */
	public void onUpdate(final float pSecondsElapsed) {
		final Scene child = mChildScene;
		if (child == null || !mChildSceneModalUpdate) {
			for (final IUpdateHandler handler : new ArrayList<IUpdateHandler>(mUpdateHandlers)) {
				handler.onUpdate(pSecondsElapsed);
			}
		}
		if (child != null) {
			child.onUpdate(pSecondsElapsed);
		}
	}

	/**
	 * The child scene first (a modal one keeps the event), then the touch areas under the point
	 * in the order they were registered, then the scene's listener; the first that returns true
	 * ends the dispatch.
	 */
	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		final Scene child = mChildScene;
		if (child != null) {
			if (child.onSceneTouchEvent(pSceneTouchEvent)) {
				return true;
			} else if (mChildSceneModalTouch) {
				return false;
			}
		}
		final float x = pSceneTouchEvent.getX();
		final float y = pSceneTouchEvent.getY();
		for (final ITouchArea area : new ArrayList<ITouchArea>(mTouchAreas)) {
			if (area.contains(x, y)) {
				final float localX = area instanceof Entity ? x - ((Entity) area).getSceneX() : x;
				final float localY = area instanceof Entity ? y - ((Entity) area).getSceneY() : y;
				if (area.onAreaTouched(pSceneTouchEvent, localX, localY)) {
					return true;
				}
			}
		}
		return mOnSceneTouchListener != null && mOnSceneTouchListener.onSceneTouchEvent(this, pSceneTouchEvent);
	}
}

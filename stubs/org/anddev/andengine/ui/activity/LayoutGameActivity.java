/* Stand-in for AndEngine (GLES1), a game engine and renderer served by no registry: only the members
 * that the tower game calls. It runs the update loop and the touch dispatch, and draws nothing. */
package org.anddev.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;

/**
 * The engine is made in onCreate; resources and the scene load when the window first gets the
 * focus, and the engine runs while the activity is resumed.
 */
public abstract class LayoutGameActivity extends Activity {
	protected Engine mEngine;
	private boolean mGameLoaded;

	public abstract Engine onLoadEngine();

	public abstract void onLoadResources();

	public abstract Scene onLoadScene();

	public abstract void onLoadComplete();

	protected abstract int getLayoutID();

	protected abstract int getRenderSurfaceViewID();

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		mEngine = onLoadEngine();
		setContentView(getLayoutID());
		findViewById(getRenderSurfaceViewID()).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View pView, final MotionEvent pEvent) {
				final Camera camera = mEngine.getCamera();
				final float scaleX = pView.getWidth() > 0 ? camera.getWidth() / pView.getWidth() : 1;
				final float scaleY = pView.getHeight() > 0 ? camera.getHeight() / pView.getHeight() : 1;
				mEngine.onTouchEvent(new TouchEvent(pEvent.getX() * scaleX, pEvent.getY() * scaleY, pEvent.getActionMasked()));
				return true;
			}
		});
	}

	@Override
	public void onWindowFocusChanged(final boolean pHasWindowFocus) {
		super.onWindowFocusChanged(pHasWindowFocus);
		if (pHasWindowFocus && !mGameLoaded) {
			onLoadResources();
			mEngine.setScene(onLoadScene());
			onLoadComplete();
			mGameLoaded = true;
			mEngine.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mGameLoaded) {
			mEngine.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mEngine.stop();
	}

	public Engine getEngine() {
		return mEngine;
	}

	public void runOnUpdateThread(final Runnable pRunnable) {
		mEngine.runOnUpdateThread(pRunnable);
	}
}

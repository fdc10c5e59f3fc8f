/* Stand-in for AndEngine (GLES1), a game engine and renderer served by no registry: only the members
 * that the tower game calls. It runs the update loop and the touch dispatch, and draws nothing. */
package org.anddev.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.FontManager;
import org.anddev.andengine.opengl.texture.TextureManager;

/**
 * The update thread is the main Looper here, so key handlers, touches and queued runnables all
 * run on one thread, one tick every {@link #TICK_MILLIS}.
 */
public class Engine {
	public static final long TICK_MILLIS = 20;

	private final EngineOptions mEngineOptions;
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final List<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private final List<Runnable> mRunnables = new ArrayList<Runnable>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Scene mScene;
	private boolean mRunning;
	private long mLastTick;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			final long now = SystemClock.uptimeMillis();
			onUpdate((now - mLastTick) / 1000f);
			mLastTick = now;
			if (mRunning) {
				mHandler.postDelayed(this, TICK_MILLIS);
			}
		}
	};

	public Engine(final EngineOptions pEngineOptions) {
		mEngineOptions = pEngineOptions;
	}

	public TextureManager getTextureManager() {
		return mTextureManager;
	}

	public FontManager getFontManager() {
		return mFontManager;
	}

	public Camera getCamera() {
		return mEngineOptions.getCamera();
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.add(pUpdateHandler);
	}

	/** The root scene, never its child scene. */
	public Scene getScene() {
		return mScene;
	}

	public void setScene(final Scene pScene) {
		mScene = pScene;
	}

	/** Runs at the start of the next tick. */
	public void runOnUpdateThread(final Runnable pRunnable) {
		synchronized (mRunnables) {
			mRunnables.add(pRunnable);
		}
	}

	public void start() {
		if (!mRunning) {
			mRunning = true;
			mLastTick = SystemClock.uptimeMillis();
			mHandler.postDelayed(mTick, TICK_MILLIS);
		}
	}

	public void stop() {
		mRunning = false;
		mHandler.removeCallbacks(mTick);
	}

	public boolean onTouchEvent(final TouchEvent pTouchEvent) {
		return mScene != null && mScene.onSceneTouchEvent(pTouchEvent);
	}

	private void onUpdate(final float pSecondsElapsed) {
		final List<Runnable> runnables;
		synchronized (mRunnables) {
			runnables = new ArrayList<Runnable>(mRunnables);
			mRunnables.clear();
		}
		for (final Runnable runnable : runnables) {
			runnable.run();
		}
		for (final IUpdateHandler handler : mUpdateHandlers) {
			handler.onUpdate(pSecondsElapsed);
		}
		if (mScene != null) {
			mScene.onUpdate(pSecondsElapsed);
		}
	}
}

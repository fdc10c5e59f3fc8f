/*
 * SurfaceView that owns the current scene and its GameThread and drives both from surface and
 * activity lifecycle calls. The first Resume with a surface sets status 0, which builds the logo
 * scene and starts a thread. Later Resumes give the new holder to the existing thread and
 * re-enable drawing. SetGameStatus replaces the thread on every change; status 1 resets the scene
 * and makes the activity move on to GameActivity.
 */
package com.zallalin;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {


	private SurfaceHolder holder;
	private GameThread thread = null;
	private SceneBase scene;
	/**
	 * -1 means no status has been set and no scene built yet.
	 */
	private int gameStatus = -1;
	private boolean isHasSurface = false;
	private ResManager resManager;

	private FlashMain main;



	public GameView(FlashMain activity) {
		super(activity);
		SurfaceHolder surfaceHolder = this.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
		surfaceHolder.addCallback(this);
		resManager = new ResManager(activity);
		main = activity;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		isHasSurface = true;
		Resume();

	}

	public void Resume() {
		// Does nothing until surfaceCreated has supplied a holder; an activity resume that comes
		// earlier waits for that callback.
		if (isHasSurface) {
			if (gameStatus == -1) {
				SetGameStatus(0, null);
			} else {
				thread.SetSurfaceHolder(holder);
				if (gameStatus == 4) {
				}
				thread.ResumeThread();

			}
			MyTools.Log("GameViewCreate");
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Drawing is disabled before the surface is marked as gone.
		Pause();
		isHasSurface = false;

	}

	public void Pause() {
		if (thread != null) {
			thread.pauseThread();
		}
	}

	public void Destroyed() {
		if (thread != null) {
			thread.StopThread();
		}

		resManager = null;
	}

	public void SetGameStatus(int status, Object initObject) {
		gameStatus = status;
		// Each status change stops and drops the old thread, since a finished Thread cannot be
		// started again.
		if (thread != null) {
			thread.StopThread();
			thread = null;
		}
		// Status 0 creates the logo scene and falls into default, which starts a new thread over
		// the current scene; status 1 starts no thread.
		switch (gameStatus) {
		case 0:
			scene = new SceneLogo(resManager, this);
			MyTools.Log("show the first image");
			// falls through to start the drawing thread
		default:
			thread = new GameThread(holder, scene);
			thread.StartThread();
			break;
		case 1:
			scene.ReSet();
			MyTools.Log("call the seconde stage");
			main.exitFlipper();
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only finger-up events reach the scene; all others are consumed by returning true.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (scene != null) {
				return scene.TouchEvent(event);
			}
		}
		return true;

	}

	public int KeyEvent(KeyEvent event) {
		int back = 0;
		if (scene != null) {
			if (gameStatus == 4) {
				scene.KeyEvent(event);
				back = 1;
			}

		}
		return back;
	}

}

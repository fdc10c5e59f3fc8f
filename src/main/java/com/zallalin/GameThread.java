/*
 * Drawing loop thread: while runFlag holds, it locks the holder's canvas, lets the scene draw and
 * posts the result, then sleeps 10 ms. The pause flag is true when drawing is enabled, so
 * pauseThread sets it false and ResumeThread sets it true.
 */
package com.zallalin;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class GameThread extends Thread {
	private volatile boolean runFlag = false;
	private SurfaceHolder holder;
	private SceneBase scene;
	private volatile boolean pause = false;

	public GameThread(SurfaceHolder holder, SceneBase scene) {
		this.holder = holder;
		this.scene = scene;

	}

	public void SetSurfaceHolder(SurfaceHolder holder) {
		this.holder = holder;
	}

	public void StopThread() {
		runFlag = false;
	}

	/**
	 * The thread starts with drawing enabled. A Thread can be started only once, so GameView
	 * replaces a stopped GameThread instead of restarting it.
	 */
	public void StartThread() {
		runFlag = true;
		pause = true;
		this.start();	
	}

	public void pauseThread() {
		pause = false;
	}

	public void ResumeThread() {
		pause = true;
	}

	@Override
	public void run() {

		Canvas canvas;
		while (runFlag) {
			if (pause) {
				synchronized (holder) {
					canvas = null;
		            	try{
						canvas = holder.lockCanvas(null);	
						if (scene != null) {
							scene.Draw(canvas);
						}
		            }finally {
		            	// lockCanvas can return null when no surface is ready, and only a locked
		            	// canvas is unlocked and posted.
		            	if (canvas != null) {
		            	holder.unlockCanvasAndPost(canvas);
		            }
		        }
				}
			}

			try {
				sleep(10);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

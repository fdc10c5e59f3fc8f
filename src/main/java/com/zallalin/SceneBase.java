/*
 * Base for game scenes. Subclasses draw, reset and handle events, using the shared ResManager and
 * the GameView.
 */
package com.zallalin;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

public abstract class SceneBase implements EventObserver {
	public ResManager resManager; 
	protected GameView gameView;
	
	public SceneBase(ResManager resMgr, GameView gv) {
		resManager = resMgr;
		gameView = gv;
	}
	
	public abstract void Draw(Canvas canvas);
	
	public abstract void ReSet();
	
	// Event handling
	
	public abstract boolean KeyEvent(KeyEvent event);
	
	public abstract boolean TouchEvent(MotionEvent event);
}

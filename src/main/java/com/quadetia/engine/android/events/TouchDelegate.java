/*
 * Declares four touch-phase callbacks (began, moved, ended, cancelled), each taking an Android
 * MotionEvent and returning a boolean.
 */
package com.quadetia.engine.android.events;

import android.view.MotionEvent;

public interface TouchDelegate {

	public boolean ccTouchesBegan(MotionEvent event);
    public boolean ccTouchesMoved(MotionEvent event);
    public boolean ccTouchesEnded(MotionEvent event);
    public boolean ccTouchesCancelled(MotionEvent event);
}

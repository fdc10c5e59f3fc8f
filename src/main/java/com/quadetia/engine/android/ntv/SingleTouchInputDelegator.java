/*
 * Turns each MotionEvent into a touch InputEvent carrying the action, the first pointer's
 * coordinates and pointer index 0, appends it to the renderer's m_queue, and reports it handled.
 */
package com.quadetia.engine.android.ntv;

import android.view.MotionEvent;

public class SingleTouchInputDelegator extends InputDelegator {
	
	public SingleTouchInputDelegator( GLRenderer renderer ) {
		m_renderer = renderer;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int actionType = event.getAction();
		float x = event.getX();
		float y = event.getY();
		m_renderer.m_queue.add(new InputEvent(actionType, x, y, 0));
		try {
			// Yields and sleeps one millisecond after queueing; an interrupt is only printed, and
			// the event still counts as handled.
			Thread.yield();
			Thread.sleep(1);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return true;
	}
}

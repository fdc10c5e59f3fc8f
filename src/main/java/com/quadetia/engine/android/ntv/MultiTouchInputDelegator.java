/*
 * Touch delegator that reports every MotionEvent as handled by returning true, without queueing
 * anything for the renderer.
 */
package com.quadetia.engine.android.ntv;

import android.view.MotionEvent;

public class MultiTouchInputDelegator extends InputDelegator {
	
	public MultiTouchInputDelegator( GLRenderer renderer ) {
		m_renderer = renderer;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}

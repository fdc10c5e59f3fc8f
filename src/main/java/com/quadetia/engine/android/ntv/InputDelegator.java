/*
 * Base touch handler holding the GLRenderer that subclasses feed; its own onTouchEvent consumes
 * nothing and returns false, and the no-argument constructor leaves m_renderer null for subclasses
 * to set.
 */
package com.quadetia.engine.android.ntv;

import android.view.MotionEvent;

public class InputDelegator {

	protected GLRenderer m_renderer;
	
	public InputDelegator() {
		
	}
	
	public InputDelegator(GLRenderer renderer) {
		m_renderer = renderer;
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}

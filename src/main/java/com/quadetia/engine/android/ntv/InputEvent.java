/*
 * Record for one queued input event: either a touch with coordinates and pointer index, or a key
 * with a key code. m_eventClass, set by whichever constructor is used, tells which fields are
 * filled.
 */
package com.quadetia.engine.android.ntv;

public class InputEvent {

	public static final int EVENT_KEY = 0;
	public static final int EVENT_TOUCH = 1;
	
	public int m_event;
	public float m_x;
	public float m_y;
	public int m_index;
	public int m_keyCode;
	public int m_eventClass;
	
	public InputEvent( int event, float x, float y, int index ) {
		m_event = event;
		m_x = x;
		m_y = y;
		m_index = index;
		m_eventClass = EVENT_TOUCH;
	}
	
	/**
	 * The touch fields m_x, m_y and m_index keep their default zero here.
	 */
	public InputEvent( int event, int keyCode ) {
		m_eventClass = EVENT_KEY;
		m_event = event;
		m_keyCode = keyCode;
	}
	
}

/*
 * Declares one callback that receives an integer event type.
 */
package com.zallalin;

public interface EventObserver {
	
	public void EventNotice(int eventType);
	
}

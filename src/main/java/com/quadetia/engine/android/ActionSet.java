package com.quadetia.engine.android;

import java.util.List;

/**
 * Group multiple actions into one. Update all actions at one time.
 * 
 *
 */
public class ActionSet extends Action {

	/**
	 * Starts null; holds the actions grouped into this set.
	 */
	private List<Action> actions = null;
	
}

/*
 * Keeps one shared registry that runs actions per display object: additions are queued and only
 * join the per-target lists at the start of the next tick, each tick updates every live, unpaused
 * action, and finished or flagged actions are collected during the pass and taken out of the lists
 * afterwards. Pause, resume and remove calls only set flags, so their effect shows on the next
 * tick.
 */
package com.quadetia.engine.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Manager for the actions. The ActionManager run in the god mode of
 * the actions. It will trigger each Action's update() with the timing
 * information.
 * 
 */
public class ActionManager {

	private static ActionManager _sharedManager = new ActionManager();
	private ActionManager() {
	}
	public static ActionManager sharedManager() {
		return _sharedManager;
	}

	private java.util.ArrayList<Action> needToAdd = new ArrayList<Action>();
	private java.util.ArrayList<Action> needToRemove = new ArrayList<Action>();
	
	/**
	 * Lists are not dropped when they empty, so hasActions checks size as well as presence.
	 */
	private HashMap<DisplayObject, ArrayList<Action>> targets = 
		new HashMap<DisplayObject, ArrayList<Action>>(10);

	/**
	 * The action starts right away, but hasActions and removeAction do not see it until the next
	 * tick moves it out of the queue.
	 */
	public void addAction(Action action, DisplayObject target) {
		action.start(target);
		needToAdd.add(action);
	}
	
	public boolean hasActions(DisplayObject obj) {
		return targets.containsKey(obj) && targets.get(obj).size() > 0;
	}

	/**
	 * Mark the first action of the target with the given tag as removed.
	 */
	public void removeAction(DisplayObject obj, int tag) {
		ArrayList<Action> actions = targets.get(obj);
		if (actions != null) {
			Action a = null;
			for (Action action : actions) {
			    if (action.getTag() == tag) {
			        a = action;
			        break;
			    }
			}
			if (a != null) {
				a.removed = true;
			}
		}
	}

	public void pauseAllActions(DisplayObject target) {
		ArrayList<Action> element = targets.get(target);
		if (element != null) {
			Iterator<Action> iterator = element.iterator();
			while (iterator.hasNext()) {
				Action action = iterator.next();
				action.paused = true;
			}
		}
	}

	public void resumeAllActions(DisplayObject target) {
		ArrayList<Action> element = targets.get(target);
		if (element != null) {
			Iterator<Action> iterator = element.iterator();
			while (iterator.hasNext()) {
				Action action = iterator.next();
				action.paused = false;
			}
		}
	}

	public void removeAllActions() {
		Iterator<DisplayObject> it = targets.keySet().iterator();
		while (it.hasNext()) {
			DisplayObject dobj = it.next();
			removeAllActions(dobj);
		}
	}
	public void removeAllActions(DisplayObject target) {
		ArrayList<Action> element = targets.get(target);
		if (element != null) {
			Iterator<Action> iterator = element.iterator();
			while (iterator.hasNext()) {
				Action action = iterator.next();
				action.removed = true;
			}
		}
	}

	/**
	 * dt is passed unchanged to each update; a paused action is neither updated nor removed unless
	 * it is flagged removed or has no target.
	 */
	public void tick(int dt) {
		
		if (needToAdd.size() > 0) {
			for (Action a : needToAdd) {
				ArrayList<Action> all = targets.get(a.target);
				if (all == null) {
					all = new ArrayList<Action>(2);
					targets.put(a.target, all);
				}
				all.add(a);
			}
			needToAdd.clear();
		}

		// Removal is deferred to needToRemove because removing from a list while iterating it
		// would throw ConcurrentModificationException.
		Iterator<ArrayList<Action>> iterator = targets.values().iterator();
		while (iterator.hasNext()) {
			ArrayList<Action> list = iterator.next();
			Iterator<Action> iterator2 = list.iterator();
			while (iterator2.hasNext()) {
				Action action = iterator2.next();
				if (!action.removed && action.target != null) {
					if (!action.paused) {
						action.update(dt);
						// Checked again after update so an action that flags itself removed inside
						// update goes in this same tick.
						if (action.isDone() || action.removed) {
							this.needToRemove.add(action);
						}
					}				
				} else {
					this.needToRemove.add(action);
				}
			}
		}

		if (needToRemove.size() > 0) {
			// A stopped action has lost its target, so every list is searched.
			for (ArrayList<Action> list : targets.values()) {
				list.removeAll(needToRemove);
			}
			needToRemove.clear();
		}
	}
}

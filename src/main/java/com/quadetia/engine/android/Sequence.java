/*
 * Runs its actions one after another. start starts every child action at once, and update then
 * drives only the head of the list, stopping and removing it when it reports done. The sequence is
 * done once the list is empty, so it can't be replayed.
 */
package com.quadetia.engine.android;

import java.util.ArrayList;

public class Sequence extends Action 
{
	private ArrayList<Action> sequenceActions = new ArrayList<Action>();
	private Action curAction = null;
	
	public static Sequence actions(Action one, Action... more)
	{
		Sequence action = new Sequence();
		action.sequenceActions.add(one);
		for(Action a: more) {
			action.sequenceActions.add(a);
		}
		return action;
	}

	@Override
	public void start(DisplayObject aTarget)
	{
		super.start( aTarget );
		for(Action a: sequenceActions) {
			a.start(aTarget);
		}
	}

	@Override
	public void update(int t)
	{
		if(curAction == null && sequenceActions.size() > 0) {
			curAction = sequenceActions.get(0);
		}
		curAction.update(t);	
		if(curAction.isDone()) {
			curAction.stop();
			sequenceActions.remove(curAction);
			curAction = null;
		}
	}

	@Override
	public boolean isDone() {
		if(sequenceActions.size() == 0) {
			return true;
		}else {
			return false;
		}
	}

}

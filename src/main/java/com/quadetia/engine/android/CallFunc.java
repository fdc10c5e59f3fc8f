/*
 * Turns a call to a named public no-argument method on a target object into an action. The method
 * is looked up by reflection once, when the action is built, and is called on each update.
 */
package com.quadetia.engine.android;

import java.lang.reflect.Method;

public class CallFunc extends Action {

	
	protected Object targetCallback;
	protected String selector;
	protected Method invocation;
	
	public static CallFunc action(Object target, String selector) {
		return new CallFunc(target, selector);
	}

	
	protected CallFunc(Object target, String selector) {
		this.targetCallback = target;
		this.selector = selector;
		try {
			Class cls = targetCallback.getClass();
			// getMethod only finds public methods, including inherited ones, and only with an
			// empty parameter list.
			this.invocation = cls.getMethod(selector);
		} catch (Exception e) {
		}
	}
	
	@Override
	public void start(DisplayObject aTarget) {
		super.start(aTarget);
	}
	
	@Override
	public boolean isDone() {
		return true;
	}


	@Override
	public void update(int time) {
		try {
			this.invocation.invoke(targetCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
}

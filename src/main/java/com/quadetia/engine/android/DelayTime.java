/*
 * Counts update calls after start and reports done once the count reaches the delay. A delay of 3
 * finishes after three updates, and a delay of zero or less finishes at once.
 */
package com.quadetia.engine.android;

public class DelayTime extends Action {

	private int delay;
	private int tickIndex;
	
	public static Action action(int delay) {
		return new DelayTime(delay);
	}

	
	private DelayTime(int delay) {
		this.delay = delay;
		this.tickIndex = 0;
	}
	
	@Override
	public boolean isDone() {
		return this.tickIndex >= this.delay;
	}


	@Override
	public void start(DisplayObject aTarget) {
		super.start(aTarget);
		this.tickIndex = 0;
	}

	@Override
	public void update(int time) {
		this.tickIndex++;
	}
	
}

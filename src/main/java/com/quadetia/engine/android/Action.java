/*
 * Base for timed effects driven by ActionManager: start binds the target and resets elapsed time,
 * update advances it, and the manager drops the action once isDone returns true, removed is set,
 * or stop clears the target.
 */
package com.quadetia.engine.android;

public class Action {
    
    public static final int INVALID_TAG = -1;
    
	protected DisplayObject target;
	protected DisplayObject currentTarget;
	public boolean paused = false;
	public boolean removed = false;
	protected int duration;
	protected int elapsed;
	protected int interpolator = 0;
	/**
	 * Stays 0 until setTag is called; ActionManager.removeAction matches actions on this value.
	 */
	private int tag;
	
	public int getInterpolator() {
        return interpolator;
    }

    public void setInterpolator(int interpolator) {
        this.interpolator = interpolator;
    }

    public DisplayObject getTarget() {
		return target;
	}
	public void setTarget(DisplayObject target) {
		this.target = target;
	}
	public DisplayObject getCurrentTarget() {
		return currentTarget;
	}
	public void setCurrentTarget(DisplayObject currentTarget) {
		this.currentTarget = currentTarget;
	}
	public void setPaused(boolean paused) {
		this.paused = paused;
	}
	
	public int getTag() {
	    return tag;
	}
	/**
	 * Returns this so the tag can be set in the same expression that creates the action.
	 */
	public Action setTag(int value) {
	    this.tag = value;
	    return this;
	}
	
	/**
	 * Start the action.
	 */
	public void start(DisplayObject target) {
		this.currentTarget = target;
		this.target = target;
		this.elapsed = 0;
	}
	
	/**
	 * Stop the action.
	 */
	public void stop() {
		this.currentTarget = null;
		this.target = null;
	}
	
	/**
	 * Pause the action. Does nothing by default.
	 */
	public void pause() {
	    
	}
	
	/**
	 * Check whether action is done.
	 * @return
	 */
	public boolean isDone() {
		// With this default a plain Action is dropped after its first update.
		return true;
	}
	
	/**
	 * Update the action.
	 */
	public void update(int dt) {
	    
	}
}

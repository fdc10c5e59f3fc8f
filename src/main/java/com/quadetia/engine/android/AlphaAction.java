/*
 * Fades a MovieClip's paint alpha linearly from fromAlpha to toAlpha, counting duration in update
 * calls rather than in elapsed time.
 */
package com.quadetia.engine.android;

import android.graphics.Paint;

/**
 * Increase or Decrease the alpha value of the move clip.
 *
 */
public class AlphaAction extends Action {

	private int fromAlpha;
	private int toAlpha;
	private float tickIndex = 0.0f;
	private float step;
	
	public AlphaAction(int fromAlpha, int toAlpha, int duration) {
		this.fromAlpha = fromAlpha;
		this.toAlpha = toAlpha;
		this.duration = duration;
		// Change per update, e.g. 0 to 255 over 10 gives 25.5.
		this.step = (float)(toAlpha - fromAlpha)/duration;
		this.tickIndex = 0.0f;
	}
	
	public static Action action(int fromAlpha, int toAlpha, int duration) {
		AlphaAction action = new AlphaAction(fromAlpha, toAlpha, duration);
		return action;
	}
	
	@Override
	public boolean isDone() {
		// Compares the update count, not elapsed, against duration.
		return tickIndex >= duration;
	}
	
    @Override
    public void start(DisplayObject aTarget) {
        super.start(aTarget);
        tickIndex = 0.0f;
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
	public void update(int time) {
	    elapsed += time;
	    tickIndex++;
		if (target instanceof MovieClip) {
			Paint p = (((MovieClip)target).getPaint());
			// With that step the third update sets (int)(3*25.5) = 76 and the tenth sets 255, when
			// isDone becomes true.
			int value = fromAlpha+(int)(tickIndex*step);
            p.setAlpha(value);
            System.out.println("FADE VALUE : "+value);
		}
	}

}

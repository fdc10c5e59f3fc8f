/*
 * Moves its target along a straight line, one step per update call. The target is a Scene's camera
 * or a display object's position. Progress is tickIndex divided by duration, passed through the
 * chosen Interpolator curve, so duration counts update calls rather than milliseconds.
 */
package com.quadetia.engine.android;

public class TranslateAction extends Action {

  private float tickIndex = 0;
  
  private float fromXDelta;
  private float toXDelta;
  private float fromYDelta;
  private float toYDelta;

  public TranslateAction(int fromXDelta, int toXDelta, int fromYDelta, int toYDelta, int duration, int interpolator) {
    this.duration = duration;
    this.fromXDelta = fromXDelta;
    this.toXDelta = toXDelta;
    this.fromYDelta = fromYDelta;
    this.toYDelta = toYDelta;
    this.interpolator = interpolator;
    this.tickIndex = 0;
  }
  
  public static Action action(int fromXDelta, int toXDelta, int fromYDelta, int toYDelta, int duration, int interpolator) {
    return new TranslateAction(fromXDelta, toXDelta, fromYDelta, toYDelta, duration, interpolator);
  }
  
  @Override
  public boolean isDone() {
    //以次调用的时间片数作为结束标志
    return tickIndex >= this.duration;
  }

  @Override
  public void update(int time) {
    this.elapsed += time;
    tickIndex ++;
    if (target instanceof Scene) {
      Scene s = (Scene) target;
      // Each coordinate is from plus eased progress times (to - from), truncated to an int.
      // Because tickIndex is a float, the division is fractional: with duration 4, the third call
      // passes 0.75 to the interpolator. If that returns 0.75, x going from 0 to 100 becomes 75.
      s.camera.x = (int)(fromXDelta + (Interpolator.getInterpolation(interpolator, tickIndex / this.duration)) * (toXDelta - fromXDelta) );
      s.camera.y = (int)(fromYDelta + (Interpolator.getInterpolation(interpolator, tickIndex / this.duration)) * (toYDelta - fromYDelta) );
    } else if (target instanceof DisplayObject) {
      target.x = (int)(fromXDelta + (Interpolator.getInterpolation(interpolator, tickIndex / this.duration)) * (toXDelta - fromXDelta) );
      target.y = (int)(fromYDelta + (Interpolator.getInterpolation(interpolator, tickIndex / this.duration)) * (toYDelta - fromYDelta) );
    }
  }
  
  @Override
  public void start(DisplayObject aTarget) {
    super.start(aTarget);
    // Resetting the count lets the same action run again from its start.
    tickIndex = 0;
  }

  @Override
  public void stop() {
    super.stop();
  }
}

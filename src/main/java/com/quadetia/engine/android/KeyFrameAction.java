/*
 * Steps a target through an array of key frames, one frame at a time. On the first update of each
 * frame it sets the sprite's sequence and frame (for MovieClip targets only), adds the frame's
 * movement, and sets its scale, rotation and alpha. It then holds that frame for its delay before
 * moving to the next. The action is done once the index passes the last frame.
 */
package com.quadetia.engine.android;

/**
 * Plays a sequence of key frames on the target.
 *
 */
public class KeyFrameAction extends Action {
  
  private KeyFrame[] frames = null;
  
  /**
   * Updates spent on the current frame; zero means the frame has not yet been applied.
   */
  private int frameDelay = 0;
  
  private int frameIndex = 0;
  
  /**
   * Keeps the given array itself, so later changes to it or to its frames show up during playback.
   */
  public static KeyFrameAction action(KeyFrame... frames) {
    KeyFrameAction ani = new KeyFrameAction();
    ani.frames = frames;
    return ani;
  }

  @Override
  public void update(int time) {
    // The time argument is unused; progress counts calls to update, not elapsed time.
    KeyFrame fd = frames[frameIndex];
    if ( frameDelay == 0 ) {
      if ( target instanceof MovieClip ) {
        MovieClip sprite = (MovieClip)target;
        sprite.setFrameSequence(fd.actionid);
        sprite.setFrame(fd.frameid);
      }
      // Movement is added, so offsets build up across frames; scale, rotation and alpha replace
      // the previous values.
      target.x += fd.movex;
      target.y += fd.movey;
      target.setScaleX(fd.scalex);
      target.setScaleY(fd.scaley);
      target.setRotation(fd.rotate);
      target.setAlpha(fd.alpha);
    }
    frameDelay++;
    // A frame lasts delay + 1 updates: with delay 2, frameDelay goes 1, 2, then 3, which exceeds 2
    // and advances to the next frame.
    if ( frameDelay > fd.delay && 
        frameIndex < this.frames.length ) {
      frameDelay = 0;
      frameIndex++;
    }
  }

  @Override
  public boolean isDone() {
    // With an empty array this is true at once, since 0 > -1.
    return frameIndex > (frames.length-1);
  }
  
  /**
   * Key Frame for animation
   *
   */
  public static class KeyFrame {
    private int actionid;
    private int frameid;
    private float movex;
    private float movey;
    private float scalex;
    private float scaley;
    private float rotate;
    private int alpha;
    private int delay;
    
    public KeyFrame(int actionid,
                    int frameid,
                    float movex,
                    float movey,
                    float scalex,
                    float scaley,
                    float rotate,
                    int alpha,
                    int delay) {
      this.actionid = actionid;
      this.frameid = frameid;
      this.movex = movex;
      this.movey = movey;
      this.scalex = scalex;
      this.scaley = scaley;
      this.rotate = rotate;
      this.alpha = alpha;
      this.delay = delay;
    }

    public int getActionid() {
      return actionid;
    }

    public void setActionid(int actionid) {
      this.actionid = actionid;
    }

    public int getFrameid() {
      return frameid;
    }

    public void setFrameid(int frameid) {
      this.frameid = frameid;
    }

    public float getMovex() {
      return movex;
    }

    public void setMovex(float movex) {
      this.movex = movex;
    }

    public float getMovey() {
      return movey;
    }

    public void setMovey(float movey) {
      this.movey = movey;
    }

    public float getScalex() {
      return scalex;
    }

    public void setScalex(float scalex) {
      this.scalex = scalex;
    }

    public float getScaley() {
      return scaley;
    }

    public void setScaley(float scaley) {
      this.scaley = scaley;
    }

    public float getRotate() {
      return rotate;
    }

    public void setRotate(float rotate) {
      this.rotate = rotate;
    }

    public int getAlpha() {
      return alpha;
    }

    public void setAlpha(int alpha) {
      this.alpha = alpha;
    }

    public int getDelay() {
      return delay;
    }

    public void setDelay(int delay) {
      this.delay = delay;
    }
    
    
  }
}

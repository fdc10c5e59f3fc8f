/*
 * Scene whose tick and sprite hooks do nothing; visiting and entering defer to Scene.
 */
package com.quadetia.engine.android;

import android.graphics.Canvas;

/**
 * A scene with a physics tick.
 *
 */
public class PhyScene extends Scene {


  public PhyScene(IDirector director) {
    super(director);
  }
  
  @Override
  public void visit(Canvas canvas) {
    super.visit(canvas);
  }
  
  /**
   * Synchronized, so a tick cannot overlap other synchronized calls on this scene.
   */
  public synchronized void tick(float delta) {
  }
  
  @Override
  public void postCreateSGSprite(MovieClip sprite) {
  }
  
  @Override
  public void onEnter() {
    super.onEnter();
  }
}

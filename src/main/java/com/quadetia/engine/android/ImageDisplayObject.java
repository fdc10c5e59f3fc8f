/*
 * Wraps one Bitmap as a display object that draws it at its own x and y, only while visible.
 */
package com.quadetia.engine.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A class for Bitmap display.
 *
 */
public class ImageDisplayObject extends DisplayObject {
  
  private Bitmap source = null;
  
  public ImageDisplayObject(Bitmap source) {
    super();
    rotation = 0.0f;
    scaleX = 1.0f;
    scaleY = 1.0f;
    visible = true;
    children = null;
    this.source = source;
  }
  
  @Override
  public void draw(Canvas canvas) {
    // A null Paint draws the bitmap as is; rotation and scale are not applied here.
    canvas.drawBitmap(source, x, y,null);
  }

  @Override
  public void visit(Canvas canvas) {
    if ( visible ) {
      draw(canvas);
    }
  }
  
}

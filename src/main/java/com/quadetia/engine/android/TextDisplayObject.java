/*
 * Draws one string with a default Paint at the object's x and y, where y is the text baseline.
 * visit draws it only when visible.
 */
package com.quadetia.engine.android;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draw a piece of text on screen
 */
public class TextDisplayObject extends DisplayObject {
  
  private String content;
  private Paint paint = new Paint();
  
  public TextDisplayObject(String content) {
    this.content = content;
  }
  
  @Override
  public void draw(Canvas canvas) {
    canvas.drawText(content, x, y, paint);
  }
  
  @Override
  public void visit(Canvas canvas) {
    if( visible ) draw(canvas);
  }
}

package com.quadetia.engine.android;

import android.graphics.Canvas;

/**
 * Draw a piece of text on screen
 */
public class TextDisplayObject extends DisplayObject {
  
  private String content;
  
  public TextDisplayObject(String content) {
    this.content = content;
  }
  
  @Override
  public void draw(Canvas canvas) {
    canvas.drawText(content, x, y, null);
  }
  
  @Override
  public void visit(Canvas canvas) {
    // Draws only when visible; there are no children to visit.
    if( visible ) draw(canvas);
  }
}

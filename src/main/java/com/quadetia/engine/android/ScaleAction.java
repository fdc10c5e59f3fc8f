package com.quadetia.engine.android;

/**
 * Scale factors run from the from value to the to value on each axis. 1.0 matches the default
 * scale set in ImageDisplayObject.
 */
public class ScaleAction extends Action {
  
  
  /**
   * 
   * To animate this object in the X dimension you can specify scale values
   * of 0 and 1 as fromX and toX, respectively, and 1 as pivotX.
   * To animate this object in the Y dimension you can specify scale values
   * of 0 and 1 as fromY and toY, respectively, and 1 as pivotY.
   * 
   * @param fromX
   * @param toX
   * @param fromY
   * @param toY
   */
  public ScaleAction(float fromX, float toX, float fromY, float toY) {
    
  }

  /**
   * Create a ScaleAction animation.
   * @param fromX
   * @param toX
   * @param fromY
   * @param toY
   * @param pivotX
   * @param pivotY
   */
  public ScaleAction(float fromX, float toX, float fromY, float toY,
                     float pivotX, float pivotY) {
    
  }
}

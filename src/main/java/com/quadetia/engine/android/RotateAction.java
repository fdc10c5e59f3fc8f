package com.quadetia.engine.android;

/**
 * Angles are in degrees, with 0 pointing right, as in the four-argument constructor.
 */
public class RotateAction extends Action {

  /**
   * Same angles as the pivot form, but with no pivot point given.
   */
  public RotateAction(float fromDegrees,
      float toDegrees) {
    
  }
  
  /**
   * Rotation from a start angle to an end angle around a pivot point.
   *
   * @param fromDegrees
   *            The angle that the animation starts at, in degrees. 0 degrees
   *            means pointing to the right.
   * @param toDegrees
   *            The angle that the animation rotates to, in degrees. 0 degrees
   *            means pointing to the right.
   * @param pivotX
   *            The x location of the pivot point around which the rotation
   *            occurs.
   * @param pivotY
   *            The y location of the pivot point around which the rotation
   *            occurs.
   */
  public RotateAction(float fromDegrees,
        float toDegrees,
        float pivotX,
        float pivotY) {
    
    
  }
}

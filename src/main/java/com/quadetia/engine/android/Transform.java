package com.quadetia.engine.android;

import android.graphics.Matrix;

/**
 * Draw object's tranform
 */
public class Transform { 
  
  /**
   * 透明度
   */
  public float alpha = 1f;
  
  /**
   * 变换矩阵
   * 
   */
  public Matrix matrix = null;
  

  /**
   * Starts fully opaque with an identity matrix.
   */
  public Transform() {
    this.alpha = 1f;
    this.matrix = new Matrix();
  }

  /**
   * @return alpha
   */
  public float getAlpha() {
    return alpha;
  }

  /**
   * @param alpha
   */
  public void setAlpha(float alpha) {
    this.alpha = alpha;
  }

  /**
   * @return matrix
   */
  public Matrix getMatrix() {
    return matrix;
  }

  /**
   * @param matrix
   */
  public void setMatrix(Matrix matrix) {
    // Stores the given reference, so later changes to that Matrix show through here.
    this.matrix = matrix;
  }

}

package com.quadetia.engine.android;

/**
 * Time interpolators for actions.
 */
public class Interpolator {
  /**
   * Linear Time Interpolator.
   * The input value is returned unchanged.
   */
  public static final int LINEAR = 0;
  
  /** 
  * Ease Back Time Interpolator.
  * This class defines a rate of change that starts slowly and then
  * accelerates. The rate of change is the value of x raised to the given 
  * factor (default 1.0). Ease in has a characteristic that it moves the 
  * objects off the path as planed, then pulls them back. It is useful 
  * for layer entrance animations.
  */
  public static final int EASEBACK = 1;
  
  /** 
  * Ease Back In Out Action Time Interpolator.
  * This class defines a rate of change that starts and ends slowly but 
  * speeds up in the middle. The rate of change is the factor used 
  * against x (default 1.0). Ease in and Out has a characteristic that it 
  * moves the objects off the path as planed, then pulls them back. It 
  * is the usual choice for scene transitions.
  */
  public static final int EASEBACKINOUT = 2;
  
  /** 
  * Ease Back Out Action Time Interpolator.
  * This class defines a rate of change that starts quickly and then 
  * decelerates. The rate of change is the invert value of x raised to 
  * the given factor (default 1.0). Ease out has a characteristic that 
  * it moves the objects off the path as planed, then pulls them back. 
  * It is useful for scene endings and exit animations.
  */
  public static final int EASEBACKOUT = 3;
  
  /** 
  * Ease Bounce Action Time Interpolator.
  * This class defines a rate of change that interpolates the classic 
  * bounce effect.
  */
  public static final int EASEBOUNCE = 4;
  
  /** 
  * Ease Bounce In Action Time Interpolator.
  * Similar to EaseBounce, but use bounce in effect.
  */
  public static final int EASEBOUNCEIN = 5;
  
  /** 
  * EaseBounceInOut action with a bounce in out effect.
  * Similar to EaseBounce, but use bounce in and bounce out effect.
  */
  public static final int EASEBOUNCEINOUT = 6;
  
  /** 
  * Ease Bounce Out Action Time Interpolator.
  * Similar to EaseBounce, but use bounce out effect.
  */
  public static final int EASEBOUNCEOUT = 7;
  
  /** 
  * Ease Elastic Action Time Interpolator.
  * Give a rubber band like effect to the actions.
  * The amplitude and period of rubber band effect are used by a factor.
  */
  public static final int EASEELASTIC = 8;
  
  /** 
  * Ease Elastic In Action Time Interpolator.
  * Give a rubber band like effect to the actions.
  * The amplitude and period of rubber band effect are used by a factor.
  * Use a in effect.
  */
  public static final int EASEELASTICIN = 9;
  
  /** 
  * Ease Elastic In Out Action Time Interpolator.
  * Give a rubber band like effect to the actions.
  * The amplitude and period of rubber band effect are used by a factor.
  * Use a in out effect.
  */
  public static final int EASEELASTICINOUT = 10;
  
  /** 
  * Ease Elastic Out Action Time Interpolator.
  * Give a rubber band like effect to the actions.
  * The amplitude and period of rubber band effect are used by a factor.
  * Use a out effect.
  */
  public static final int EASEELASTICOUT = 11;
  
  /** 
  * Ease Exponential In Action Time Interpolator.
  * Use a exponential in effect.
  */
  public static final int EASEEXPONENTIALIN = 12;
  
  /** 
  * Ease Exponential In Out Action Time Interpolator.
  * Use a exponential in out effect.
  */
  public static final int EASEEXPONENTIALINOUT = 13;
  
  /**  
  * Ease Exponential Out Action Time Interpolator.
  * Use a exponential out effect.
  */
  public static final int EASEEXPONENTIALOUT = 14;
  
  /** 
  * Ease In Action Time Interpolator.
  * Similar to LinearTimeInterpolator, but uses a in effect.
  */
  public static final int EASEIN = 15;
  
  /**  
  * Ease In Out Action Time Interpolator.
  * Similar to LinearTimeInterpolator, but uses a in out effect.
  */
  public static final int EASEINOUT = 16;
  
  /** 
  * Ease Out Action Time Interpolator.
  * Similar to LinearTimeInterpolator, but uses a out effect.
  */
  public static final int EASEOUT = 17;
  
  /**  
  * Ease Sine In Action Time Interpolator.
  * Use Sine like in effect.
  */
  public static final int EASESINEIN = 18;
  
  /** 
  * Ease Sine In Out Action Time Interpolator.
  * Use Sine like in out effect.
  */
  public static final int EASESINEINOUT = 19;
  
  /** 
  * Ease Sine Out Action Time Interpolator.
  * Use Sine like out effect.
  */
  public static final int EASESINEOUT = 20;
  
  /**
   * Four parabolic arcs sharing the 7.5625 coefficient, split at 1/2.75, 2/2.75 and 2.5/2.75. Each
   * arc peaks lower than the last. z = 1 gives 0.015625 + 0.984375 = 1.
   */
  private static final float bounceTime(float z) {
    if (z < 1.0 / 2.75) {
      return 7.5625f * z * z;
    }
    else if (z < 2.0 / 2.75) {
      float z2 = z - 1.5f / 2.75f;
      return 7.5625f * z2 * z2 + 0.75f;
    }
    else if (z < 2.5 / 2.75) {
      float z2 = z - 2.25f / 2.75f;
      return 7.5625f * z2 * z2 + 0.9375f;
    }
    
    float z2 = z - 2.625f / 2.75f;
    return 7.5625f * z2 * z2 + 0.984375f;
  }
  
  /**
   * Interpolate the input value based on the type. The period and factor
   * are default value. Use {@link #getInterpolation(int, float, float)} if
   * you want to specify the period yourself.
   * @see #getInterpolation(int, float, float)
   * @param type
   * @param input
   * @return
   */
  public static final float getInterpolation(int type, float input) {
    // The default period is 0.3. EASEIN, EASEOUT and EASEINOUT also use it as an exponent.
    return getInterpolation(type, input, 0.3f);
  }
  
  /**
   * Interpolation the input value based on the type. You the a chance
   * to specify the period by yourself. Not all type use period, only some of
   * them.
   * @see #EASEELASTIC
   * @see #EASEELASTICIN
   * @see #EASEELASTICINOUT
   * @see #EASEELASTICOUT
   * @param type
   * @param input
   * @param period
   * @return
   */
  public static final float getInterpolation(int type, float input, float period) {
    
    // unknown types return the input unchanged
    float in = input;
    // Input is expected in 0..1. An unknown type returns the input unchanged.
    switch(type) {
    case LINEAR:
      //nothing to do
      in = input;
      break;
    case EASEBACK:{
        // The overshoot dips the curve below 0 early. At input 1 it gives 1 * (2.70158 - 1.70158)
        // = 1.
        float overshoot = 1.70158f;
        in = input*input*((overshoot+1)*input-overshoot);
        break;
      }
    case EASEBACKINOUT:{
        // The overshoot is scaled by 1.525 for in-out. Doubling the input lets each half run over
        // 0..1.
        float overshoot = 1.70158f * 1.525f;
        
        input = input * 2;
        if (input < 1) {
          in = input*input*((overshoot+1)*input-overshoot)/2;
        }
        else {
          input = input - 2;
          in = ((input)*(input)*((overshoot+1)*(input)+overshoot)/2+1);
        }
        break;
      }
    case EASEBACKOUT:{
        float overshoot = 1.70158f;
        
        // Shifting the input to -1..0 makes input 1 give exactly 1.
        input = input - 1;
        in = ((input)*(input)*((overshoot+1)*(input)+overshoot)+1);
        break;
      }
    // EASEBOUNCE shares the out curve.
    case EASEBOUNCE:
    case EASEBOUNCEOUT: {
        in = bounceTime(input);
        break;
      }
    // The in curve is the out curve mirrored: 1 - bounceTime(1 - t).
    case EASEBOUNCEIN: {
        in = 1 - bounceTime(1-input);
        break;
      }
    case EASEBOUNCEINOUT: {
        // The first half maps to 0..0.5 and the second half to 0.5..1.
        if (input < 0.5f) {
          input = input * 2;
          in = (1 - bounceTime(1-input)) * 0.5f;
        }
        else {
          in = bounceTime(input * 2 - 1) * 0.5f + 0.5f;
        }
        break;
      }
    case EASEELASTIC: 
    case EASEELASTICIN:{
        // The end points are returned directly so the result is exactly 0 and 1 there.
        if (input == 0 || input == 1) {
          in = input;
          break;
        }
        
        // s = period/4 shifts the sine so that t = 0 gives sin(-PI/2) = -1, and the result at
        // input 1 is 1.
        float s = period / 4;
        float t = input - 1;
        float tin = (float)-(Math.pow(2, 10 * t) * Math.sin((t-s)*Math.PI*2 / period));
        in = tin;
        break;
      }
    case EASEELASTICINOUT: {
        if (input == 0 || input == 1) {
          in = input;
          break;
        }
        
        input = input * 2;
        float t = input - 1;
        
        // Only this case replaces a zero period, using 0.3 * 1.5 = 0.45.
        if (period == 0) {
          period = 0.3f * 1.5f;
        }
        float s = period / 4;
        
        if (t < 0) {
          float tin = (float)(-0.5 * Math.pow(2, 10*t) * Math.sin((t-s)*Math.PI*2 / period));
          in = tin;
          break;
        }
        float tin = (float)(Math.pow(2, -10*t) * Math.sin((t-s)*Math.PI*2/period)*0.5+1);
        in = tin;
        break;
      }
    case EASEELASTICOUT:{
        if (input == 0 || input == 1) {
          in = input;
          break;
        }
        
        float s = period / 4;
        in = (float)(Math.pow(2, -10*input) * Math.sin((input-s)*Math.PI*2/period) + 1);
        break;
      }
    case EASEEXPONENTIALIN: {
        in = (input == 0) ? 0 : (float)Math.pow(2, 10 * (input / 1 - 1)) - 1 * 0.001f;
        break;
      }
    case EASEEXPONENTIALINOUT:{
        // Dividing by 0.5 doubles the input, so each half runs over 0..1.
        input = input / 0.5f;
        
        if (input < 1) {
          in = 0.5f * (float)Math.pow(2, 10 * (input - 1));
        }
        else {
          in = 0.5f * (-(float)Math.pow(2, -10 * (input - 1)) + 2);
        }
        break;
      }
    case EASEEXPONENTIALOUT: {
        in = (input == 1) ? 1 : -(float)Math.pow(2, -10 * input / 1) + 1;
        break;
      }
    case EASEIN: {
        in = (float)Math.pow(input, period);
        break;
      }
    case EASEINOUT:{
        float sign = 1;
        // The period is truncated to an int. An even value flips the sign of the second half, so
        // period 2 gives -0.5 * ((t - 2)^2 - 2), which is 1 at t = 2.
        int r = (int)period;
        if (r % 2 == 0) {
          sign = -1.0f;
        }
        input *= 2;
        if (input < 1)
          in = 0.5f * (float)Math.pow(input, period);
        else
          in = sign * 0.5f * ((float)Math.pow(input - 2, period) + sign * 2);
        break;
      }
    case EASEOUT: {
        in = (float)Math.pow(input, 1 / period);
        break;
      }
    case EASESINEIN:{
        in = -1 * (float)Math.cos(input * (float)Math.PI / 2) + 1;
        break;
      }
    case EASESINEINOUT:{
        in = -0.5f * ((float)Math.cos(Math.PI*input) - 1);
        break;
      }
    case EASESINEOUT: {
        in = (float)Math.sin(input * (float)Math.PI / 2);
        break;
      }
    }
    return in;
  }

}

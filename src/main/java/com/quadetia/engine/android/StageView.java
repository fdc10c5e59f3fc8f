/*
 * Draws the director's frames on an ordinary View and routes input to it. Each onDraw may scale
 * the canvas by the director's physical ratios, asks the director to draw, requests another frame
 * when the director returns true, and then waits out the rest of the frame time. Touches are
 * scaled the same way and offered to the gesture detector. Any it does not consume go to a single
 * worker thread, where the director sees them first and the touch dispatcher gets the ones it
 * declines.
 */
package com.quadetia.engine.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.quadetia.engine.android.events.TouchDispatcher;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Draw the stage on screen.
 */
public class StageView extends View implements GestureDetector.OnGestureListener {

  /**
   * The game director
   */
  private Director director;

  /**
   * Touch event dispatcher
   */
  private TouchDispatcher mDispatcher;
  
  /**
   * The view width
   */
  private int width;
  
  /**
   * The view Height
   */
  private int height;

  /**
   * Set to null by onDestroy, and onTouchEvent checks for null, so touches that arrive after
   * destroy are consumed but no longer queued.
   */
  private ExecutorService executorService = null;
  
  /**
   * minimum frame time
   */
  private int minFrameTime = 0;
  
  /**
   * last time refresh stage
   */
  private long lasttime = 0;
  
  /**
   * Sees every touch before the worker does, and a touch it reports as handled is not queued. It
   * uses this view as its listener unless the constructor is given another one.
   */
  private GestureDetector gestureDetector = null;
  
  /**
   * Construct the stage view.
   */
  public StageView(Context context, GestureDetector.OnGestureListener gestureListener) {
    super(context);
    this.director = (Director)context;
    mDispatcher = TouchDispatcher.sharedDispatcher();
    // One worker, so events reach the director one at a time and in order.
    executorService = Executors.newSingleThreadExecutor();
    
    //setup focus and key event listener
    setFocusable(true);
    setFocusableInTouchMode(true);
    
    // Milliseconds per frame, truncated to an int. For example, at 30 fps 1000/30 = 33.3, which
    // becomes 33.
    minFrameTime = (int)(1000.0f / Director.fps);
    width = getWidth();
    height = getHeight();
    
    if ( gestureListener == null ) {
      gestureDetector = new GestureDetector(context, this);
    } else {
      gestureDetector = new GestureDetector(context, gestureListener);
    }
  }

  @Override
  public void onDraw(Canvas canvas) {
    try {
      long starttime = System.currentTimeMillis();
      
      if ( Director.SCALE ) {
        if ( Director.PHY_WIDTH_RATIO != 1.0f ||
             Director.PHY_HEIGHT_RATIO != 1.0f ) {
          canvas.save();
          // A width ratio of 1.5 draws stage x = 200 at pixel 300. This save is matched by the
          // restore at the end of the method.
          canvas.scale(Director.PHY_WIDTH_RATIO, Director.PHY_HEIGHT_RATIO);
          canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        }
      }
      
      boolean result = director.onDraw(canvas);
      // True means the director wants another frame, so invalidate schedules the next onDraw.
      // False leaves the view idle until something else invalidates it.
      if ( result ) {
        //Force refresh the view.
        invalidate();
      }
      long endtime = System.currentTimeMillis();
      lasttime = endtime;
      int drawTime = (int)(endtime-starttime);
      // Example: with minFrameTime 33 and a 10 ms draw, the thread waits 23 ms. Nothing in this
      // class notifies the view, so the wait runs to its timeout on the thread that called onDraw.
      if ( drawTime < minFrameTime ) {
        //If the render time is too short, then sleep some time.
        try {
          synchronized( this ) {
            wait(minFrameTime-drawTime);
          }
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
      
      if ( Director.SCALE ) {
        if ( Director.PHY_WIDTH_RATIO != 1.0f ||
             Director.PHY_HEIGHT_RATIO != 1.0f ) {
          canvas.restore();
        }
      }
    } catch (Throwable t) {
      t.printStackTrace();
      // Requests another frame even after a failure, so drawing keeps going.
      invalidate();
    }
  }
  
  public void onDestroy() {
    if ( executorService != null ) {
      executorService.shutdown();
    }
    executorService = null;
  }

  @Override
  public boolean onTouchEvent(final MotionEvent sysEvent) {
    MotionEvent tmpEvent = sysEvent;
    if ( Director.SCALE ) {
      //making coordinate into target phone's coordinate if needed.
      if ( Director.PHY_WIDTH_RATIO != 1.0f ||
           Director.PHY_HEIGHT_RATIO != 1.0f ) {
        // Dividing by the ratios is the inverse of the scale in onDraw: with a ratio of 1.5, a
        // touch at x 300 becomes 200.
        tmpEvent = MotionEvent.obtain(sysEvent.getDownTime(), sysEvent.getEventTime(),
            sysEvent.getAction(), sysEvent.getX() / Director.PHY_WIDTH_RATIO, 
            sysEvent.getY() / Director.PHY_HEIGHT_RATIO, sysEvent.getPressure(), 
            sysEvent.getSize(), sysEvent.getMetaState(), sysEvent.getXPrecision(), 
            sysEvent.getYPrecision(), sysEvent.getDeviceId(), sysEvent.getEdgeFlags());
      }
    } 
    
    // The system recycles its event once this returns, so the worker gets a copy; a scaled event
    // is already a new one.
    final MotionEvent event = tmpEvent == sysEvent ? MotionEvent.obtain(sysEvent) : tmpEvent;
    try {
      // With this view as listener, onDown, onScroll and onSingleTapUp return false, so those
      // events still reach the worker. An UP that ends a fling is not queued when director.onFling
      // returns true.
      if ( gestureDetector.onTouchEvent(event) ) {
        return true;
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }
    if ( executorService != null ) {
      executorService.execute (new Runnable() {
        public void run() {
          // Any action value not listed below, such as a second pointer going down, matches no
          // case and is dropped.
          if ( !director.onTouchEvent(event) ) {
            switch (event.getAction()) {
              case MotionEvent.ACTION_DOWN:
                mDispatcher.touchesBegan(event);
                break;
              case MotionEvent.ACTION_CANCEL:
                mDispatcher.touchesCancelled(event);
                break;
              case MotionEvent.ACTION_MOVE:
                mDispatcher.touchesMoved(event);
                break;
              case MotionEvent.ACTION_UP:
                mDispatcher.touchesEnded(event);
                break;
            }
          }
        }
      });
    }
    // Returning true keeps the rest of the gesture coming to this view, even when the event was
    // only queued.
    return true;
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // The director's result decides whether the back key counts as consumed.
      return this.director.onBackKeyDown(keyCode, event);
    }
    return super.onKeyDown(keyCode, event);
  }
  
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    return super.onKeyUp(keyCode, event);
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
      float velocityY) {
    
    return director.onFling(e1, e2, velocityX, velocityY);
  }

  @Override
  public boolean onDown(MotionEvent event) {
    return false;
  }

  @Override
  public void onLongPress(MotionEvent event) {
    director.onLongPress(event);
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
      float distanceY) {
    return false;
  }

  @Override
  public void onShowPress(MotionEvent event) {
  }

  @Override
  public boolean onSingleTapUp(MotionEvent event) {
    return false;
  }
}

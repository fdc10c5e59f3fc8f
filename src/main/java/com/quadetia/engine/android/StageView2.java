/*
 * Draws the director's frames on a SurfaceView from a separate painting thread instead of the UI
 * thread. That thread exists only between surfaceCreated and surfaceDestroyed: it is built and
 * resumed when the surface appears, and stopped and joined when the surface goes. Each pass locks
 * the canvas and calls doDraw, which draws the background unscaled and the stage scaled by the
 * director's physical ratios, then waits out the frame time before the canvas is posted. Touch and
 * key handling match the plain view: scaled touches go to the gesture detector first, then to a
 * single worker that offers them to the director before the dispatcher.
 */
package com.quadetia.engine.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.quadetia.engine.android.events.TouchDispatcher;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Draw the stage on screen.
 */
public class StageView2 extends SurfaceView implements GestureDetector.OnGestureListener, SurfaceHolder.Callback {

  private static final String TAG = "TAG";

  /**
   * The game director
   */
  private Director director;

  /**
   * Touch event dispatcher
   */
  private TouchDispatcher mDispatcher;
  
  /**
   * Set to null by onDestroy, after which onTouchEvent stops queueing touches.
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
   * Sees each touch before the worker does, and a touch it reports as handled is not queued.
   */
  private GestureDetector gestureDetector = null;
  
  /**
   * The view width
   */
  private int width;
  
  /**
   * The view Height
   */
  private int height;
  
  private LivePainting livePainting = null;

  private static final String ERROR = "StageView2 doDraw() error: ";
  
  /**
   * Construct the stage view as a Surface view.
   */
  public StageView2(Context context, GestureDetector.OnGestureListener gestureListener) {
    super(context);
    this.director = (Director)context;
    mDispatcher = TouchDispatcher.sharedDispatcher();
    // Two worker threads run touch handling off the UI thread, so touch callbacks may run
    // concurrently.
    // One worker, so events reach the director one at a time and in order.
    executorService = Executors.newSingleThreadExecutor();
    
    //setup focus and key event listener
    setFocusable(true);
    setFocusableInTouchMode(true);
    
    // Milliseconds per frame, truncated. For example, 30 fps gives 1000/30 = 33.3, so 33.
    minFrameTime = (int)(1000.0f / Director.fps);
        
    if ( gestureListener == null ) {
      gestureDetector = new GestureDetector(context, this);
    } else {
      gestureDetector = new GestureDetector(context, gestureListener);
    }
    
    SurfaceHolder holder = getHolder();
    holder.addCallback(this);
    
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    width = getWidth();
    height = getHeight();
    // A new thread is built for each surface. It starts paused, so the resumePainting call below
    // is what lets it begin drawing.
    livePainting = new LivePainting(holder);
    livePainting.start();
    livePainting.resumePainting();
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width,
      int height) {
    Log.i(TAG, "StageView2 surfaceChanged");
    // Reads the size from the view itself, because the callback's width and height parameters
    // shadow the fields here.
    this.width = getWidth();
    this.height = getHeight();
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    livePainting.stopPainting();
    try {
      // Waits up to one second for the thread to leave its loop, because the surface must not be
      // drawn on once this callback returns. An interrupt or a timeout is ignored.
      livePainting.join(1000);
    } catch (Exception e) {
    }
    // A finished Thread cannot be started again, so the next surfaceCreated creates a fresh one.
    livePainting = null;
  }

  public void doDraw(Canvas canvas) {
    try {
      long starttime = System.currentTimeMillis();
      //Draw background at first then others
      director.onDrawBackground(canvas);
      
      // The background has already been drawn before this save, so only what the director draws in
      // onDraw is scaled. A width ratio of 1.5 puts stage x 200 at pixel 300.
      if ( Director.SCALE ) {
        if ( Director.PHY_WIDTH_RATIO != 1.0f ||
             Director.PHY_HEIGHT_RATIO != 1.0f ) {
          canvas.save();
          canvas.scale(Director.PHY_WIDTH_RATIO, Director.PHY_HEIGHT_RATIO);
          canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        }
      }
      
      // The result is ignored here: the painting thread draws on every pass, not only when the
      // director asks for a frame.
      director.onDraw(canvas);
      
      long endtime = System.currentTimeMillis();
      lasttime = endtime;
      int drawTime = (int)(endtime-starttime);
      // Example: with minFrameTime 33 and a 10 ms draw, the painting thread waits 23 ms while
      // holding the view's monitor.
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
    } catch (Throwable t) {
      t.printStackTrace();
    } finally {
      // The restore is in finally and uses the same test as the save, so a failure inside onDraw
      // does not leave the scale on the canvas that gets posted.
      if ( Director.SCALE ) {
        if ( Director.PHY_WIDTH_RATIO != 1.0f ||
             Director.PHY_HEIGHT_RATIO != 1.0f ) {
          canvas.restore();
        }
      }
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
        // Turns screen pixels back into stage coordinates, the inverse of the scale in doDraw.
        // With a ratio of 1.5, x 300 becomes 200.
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
      // events fall through to the worker.
      if ( gestureDetector.onTouchEvent(event) ) {
        return true;
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }
    if ( executorService != null ) {
      executorService.execute (new Runnable() {
        public void run() {
          // The director gets first refusal. Action values not listed, such as a second pointer
          // going down, match no case and are dropped.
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
  
  public class LivePainting extends Thread {
    
    private static final String TAG = "Painting";
    
    /**
     * The view width
     */
    private int width;
    
    /**
     * The view Height
     */
    private int height;
    
    private long previousTime;
    
    private long currentTime;
    
    private float rotate = -1f;
    
    private int offsetX;
    
    private int offsetY;
    
    private int originalX;
    
    private int originalY;
    
    private boolean run;
    
    private boolean wait;
    
    private boolean start;
    
    /**
     * Milliseconds per frame. It is used only by the check at the top of run; doDraw paces frames
     * with the view's own minFrameTime.
     */
    private int minFps = (int) (1000.0f / Director.fps);
    
    private SurfaceHolder surfaceHolder;
    
    /**
     * The thread is constructed paused: wait starts true, so the loop blocks until resumePainting
     * is called.
     */
    private LivePainting(SurfaceHolder surfaceHolder) {
      this.surfaceHolder = surfaceHolder;
      this.wait = true;
    }
    
    @Override
    public void start() {
      // Thread.start may be called only once per thread, so the start flag turns later calls into
      // no-ops.
      if (!this.start) {
        // Set before the thread runs, so a stopPainting that comes first is not undone.
        this.run = true;
        super.start();
        this.start = true;
      }
    }
    
    /**
     * Only sets the flag, so a pass already drawing finishes and the next pass blocks. A thread
     * that is already waiting is woken by notify, draws once more, then waits again.
     */
    public void pausePainting() {
      this.wait = true;
      synchronized (this) {
        this.notify();
      }
      Log.i(TAG, "pausePainting SET wait to true");
    }
    
    public void resumePainting() {
      this.wait = false;
      synchronized (this) {
        this.notifyAll();
      }
    }
    
    /**
     * notifyAll wakes a paused thread so it can see that run is false. The loop exits after the
     * current pass.
     */
    public void stopPainting() {
      this.run = false;
      synchronized (this) {
        this.notifyAll();
      }
    }
    
    @Override
    public void run() {
      Canvas c = null;
      try {
        // previousTime starts at 0, so on entry the difference is the whole clock reading and the
        // else branch runs the drawing loop. The first branch only records the time and lets the
        // thread end.
        if( System.currentTimeMillis() - previousTime < minFps ) {
          previousTime = System.currentTimeMillis();
        } else {
          Log.i(TAG, "LivePainting run start");
          while (run) {
            synchronized (this) {
              // The flag is tested while holding this thread's monitor, and resumePainting
              // notifies under that same monitor, so a resume that comes after the test still
              // wakes the thread. After waking, the pass draws once before run is checked again.
              if (wait) {
                try {
                  wait();
                  Log.i(TAG, "wake from sleep");
                } catch (Exception e) {
                }
              }
            }
            try {
              // lockCanvas can return null when the surface is not ready, which is why the unlock
              // in finally is guarded.
              c = surfaceHolder.lockCanvas(null);
              // Drawing holds the holder's monitor, which keeps out other code that synchronizes
              // on the same holder during a frame.
              synchronized (surfaceHolder) {
                currentTime = System.currentTimeMillis();
                doDraw(c);
                previousTime = currentTime;
              }
            } catch (Throwable t) {
              t.printStackTrace();
            } finally {
              // A locked canvas is posted even if drawing threw, so the surface is not left
              // locked.
              if (c != null) {
                surfaceHolder.unlockCanvasAndPost(c);
              }
            }
            
          }
          Log.i(TAG, "LivePainting run end");
        }
        
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}

/*
 * Runs a scene-based live wallpaper. The service loads the first scene from asset stream 0 in
 * onCreate and queues it with pushScene. Each engine it creates owns a background painting thread
 * that draws frames onto the wallpaper surface. That thread scales the canvas, rotates it on
 * landscape surfaces, ticks the action manager, draws the running scene and swaps in any queued
 * scene, optionally with a sliding transition built from screenshots. Touches are mapped back into
 * source coordinates before they reach doTouchEvent and the shared TouchDispatcher. The scene
 * fields are shared between the caller of pushScene and the painting thread, and onCreate must run
 * before the static preference helpers or the sound methods, since it sets prefs and soundManager.
 */
package com.quadetia.engine.android.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.quadetia.engine.android.ActionManager;
import com.quadetia.engine.android.AssetManager;
import com.quadetia.engine.android.Base64;
import com.quadetia.engine.android.DisplayObject;
import com.quadetia.engine.android.IDirector;
import com.quadetia.engine.android.Interpolator;
import com.quadetia.engine.android.MovieClip;
import com.quadetia.engine.android.Scene;
import com.quadetia.engine.android.SoundManager;
import com.quadetia.engine.android.events.TouchDispatcher;
import com.quadetia.engine.android.util.CheckSystem;

import java.util.ArrayList;

public class Director extends WallpaperService implements IDirector {

	/**
	 * Uses the engine class's simple name, so log lines from the service, the engine and the
	 * painting thread all share one tag.
	 */
	private static final String TAG = DefaultWallpaperEngine.class.getSimpleName();
    
	/**
	 * Name of the preferences file behind the static prefs and the prefs_ helpers; the engine
	 * listens on a separate file named after the package.
	 */
	private static final String PREFS_ROOT_NAME = "com.quadetia.android.livewallpaper";
	
	/**
	 * Assigned in onCreate; every static prefs_ helper dereferences it, so calling one before the
	 * service is created throws a NullPointerException.
	 */
	public static SharedPreferences prefs;
	
	/**
	 * Set to the running service in onCreate; the engine forwards wallpaper offsets through it and
	 * skips them while it is still null.
	 */
	private static Director sharedDirector = null;

	//The package name of the application
	public static String SHARE_PREF = null;

	//Handler to post runnable
    private final Handler mHandler = new Handler();

    /**
     * Holds the engine created last by onCreateEngine; isPreview, isVisible and the auto-rotate
     * accessors return false or do nothing while it is null.
     */
    protected DefaultWallpaperEngine engine = null;
    
    //The running bounds
    private Rect bounds = null;
    
    //Whether the engine is finished
    private boolean finished = false;
    
    private long minFrameTime = 0;
    private long lasttime = 0;
    private long lastUpdate = -1;
    private int dt = 0;
    
    /**
     * The ActionManager
     */
    private ActionManager am = null;
    
    /**
     * The AssetManager
     */
    protected AssetManager assetManager = null;
    
    /**
     * The scene stack
     */
    private ArrayList<Scene> scenesStack;
    
    /**
     * The minimum duration of one frame in milliseconds.
     * Default 50 milliseconds
     */
    protected int frameSpeed = 50;
    
    /**
     * Whether the screen is visible
     */
    private boolean mVisible = true;
    
    private TouchDispatcher mDispatcher;

    /**
     * The running scene
     */
    protected Scene runningScene;
    /**
     * Scene queued by pushScene; the painting thread moves it into runningScene on a later frame
     * and clears it, so runningScene stays null until that first frame has been drawn.
     */
    private Scene nextScene;
    
    private int bgColor = 0;

	/**
	 * Whether to enable scene change graphical effect. Default to false.
	 */
	protected boolean sceneChangeEffect = false;

	/**
	 * The density of the scale. 
	 * 1: 160dpi
	 * 2: 320dpi
	 */
	protected float densityScale = 1.f;
	
	
	/**
	 * The frames per second, default to 15 fps
	 */
	protected int fps = 15;

	/**
	 * The sound index, reference to sound id or resource id.
	 */
	private int[] soundIndexs = null;

	/**
	 * The sound manager
	 */
	protected SoundManager soundManager = null;
	
    /**
     * The tail scene
     */
    private Scene tailScene;
    /**
     * Whether the user trigger the rotation
     */
    protected boolean isRotate = false;
    /**
     * The density of the physical screen
     */
    protected float density = 1.f;
    
    /**
     * The index current playing the loop music
     */
    private int curLoopMusicIndex = -1;

	/**
	 * Order matters here: prefs, soundManager, assetManager, the stack and the dispatcher exist
	 * before the start scene is loaded and pushed, because pushScene uses scenesStack. The scene
	 * is only queued in nextScene; it becomes the running scene on the painting thread's first
	 * frame.
	 */
	@Override
	public void onCreate() {
		CheckSystem.checkNetwork(getApplicationContext());

		Log.i(TAG, "Director onCreate, begin");
		super.onCreate();
		sharedDirector = this;
		this.bounds = getWallpaper().getBounds();


		prefs = getSharedPreferences(PREFS_ROOT_NAME, 0);
		densityScale = this.getResources().getDisplayMetrics().density;
        
        soundManager = SoundManager.init(this);
        
    	this.assetManager = AssetManager.init(sharedDirector);
    	
        
        this.scenesStack = new ArrayList<Scene>(3);
        this.am = ActionManager.sharedManager();
        this.mDispatcher = TouchDispatcher.sharedDispatcher();
        
		Scene startScene = assetManager.getSceneFromStream(sharedDirector, 0);
		
		pushScene(startScene);
		
		SHARE_PREF = getPackageName();
		density = getResources().getDisplayMetrics().density;
		Log.i(TAG, "Director onCreate, end");
	}

	@Override
	public WallpaperService.Engine onCreateEngine() {
		Log.i(TAG, "Director onCreateEngine, begin");
		Log.i(TAG, "Director onCreateEngine, end");
		// Each call replaces the engine field, so the accessors below only reach the engine
		// created last.
		engine = new DefaultWallpaperEngine();
		return engine;
	}

	@Override
	public boolean isGlobalLoading() {
		return false;
	}

	/**
	 * The default implementation
	 */
	public class DefaultWallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
		
		private LiveWallpaperPainting painting;
		/**
		 * Shadows the outer static prefs and points at a different file, named after the package;
		 * only changes to that file reach onSharedPreferenceChanged.
		 */
		private SharedPreferences prefs;
		
		/**
		 * When true, onSurfaceChanged recomputes the rotation for each new size; when false, the
		 * last rotate and isRotate values stay as they were and touches are no longer remapped for
		 * rotation.
		 */
		private boolean isAutoRotate = true;

		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			Director.this.onSharedPreferenceChanged(prefs, key);
		}
		
		public void setAutoRotate(boolean isAutoRotate) {
			this.isAutoRotate = isAutoRotate;
		}
		
		public boolean isAutoRotate() {
			return isAutoRotate;
		}
		
		public boolean isRotate() {
			return isRotate;
		}
	
		/**
		 * The painting thread is built here in its waiting state but not started; onCreate starts
		 * it.
		 */
		DefaultWallpaperEngine() {
			super();
			SurfaceHolder holder = getSurfaceHolder();
			// preferences instance
			prefs = Director.this.getSharedPreferences(Director.this.getPackageName(), 0);
			prefs.registerOnSharedPreferenceChangeListener(this);
			painting = new LiveWallpaperPainting(holder, Director.this.getApplicationContext());

		}
		 
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			Log.i(TAG, "DefaultWallpaperEngine onCreate, begin");
			super.onCreate(surfaceHolder);

			minFrameTime = 40;
            
            // By default we don't get touch events, so enable them.
			super.setTouchEventsEnabled(true);
			
			// The thread was constructed with wait already true, so after start it blocks on its
			// monitor until a visibility change, a surface creation or a touch resumes it.
			painting.pausePainting();
			painting.start();
			Log.i(TAG, "DefaultWallpaperEngine onCreate, end");
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			painting.stopPainting();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			Log.i(TAG, "DefaultWallpaperEngine onVisibilityChanged, begin");
			if (visible) {
				painting.resumePainting();
			} else {
				painting.pausePainting();
			}
			Log.i(TAG, "DefaultWallpaperEngine onVisibilityChanged, end");
			
			// The subclass hook runs after the painting thread has been resumed or paused.
			Director.this.onVisibileChanged(visible);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			Log.i(TAG, "onSurfaceChanged width: "+width+", height: "+height);
			// A zero dimension leaves the stored size and ratios untouched, but the rotation
			// choice below still runs on the raw width and height.
			if (width > 0 && height > 0) {
				painting.width = width;
				painting.height = height;
				// The longer surface side is measured against SOURCE_WIDTH and the shorter against
				// SOURCE_HEIGHT; in portrait the ratios are then swapped. For a 720x1280 portrait
				// surface the width ratio ends as 720/SOURCE_HEIGHT and the height ratio as
				// 1280/SOURCE_WIDTH.
				com.quadetia.engine.android.Director.PHY_WIDTH_RATIO = Math.max(painting.width, painting.height)
						/ com.quadetia.engine.android.Director.SOURCE_WIDTH;
				com.quadetia.engine.android.Director.PHY_HEIGHT_RATIO = Math.min(painting.width, painting.height)
						/ com.quadetia.engine.android.Director.SOURCE_HEIGHT;
				if (isPortrait()) {
					float t = com.quadetia.engine.android.Director.PHY_HEIGHT_RATIO;
					com.quadetia.engine.android.Director.PHY_HEIGHT_RATIO = com.quadetia.engine.android.Director.PHY_WIDTH_RATIO;
					com.quadetia.engine.android.Director.PHY_WIDTH_RATIO = t;
				}
	
			}
			
			// Check to see if the surface is rotatre
			if (isAutoRotate) {
				// A wider-than-tall surface is drawn rotated by 270 degrees around the centre of
				// the source area and shifted by half the difference of the source sides, with the
				// opposite sign on y; isRotate then turns on the swapped offsets and the touch
				// remapping.
				if (width > height) {
					painting.rotate = 270;
					painting.originalX = (int) com.quadetia.engine.android.Director.SOURCE_WIDTH / 2;
					painting.originalY = (int) com.quadetia.engine.android.Director.SOURCE_HEIGHT / 2;
					painting.offsetX = (int)(com.quadetia.engine.android.Director.SOURCE_WIDTH
							- com.quadetia.engine.android.Director.SOURCE_HEIGHT) / 2;
					painting.offsetY = - (int)(com.quadetia.engine.android.Director.SOURCE_WIDTH
							- com.quadetia.engine.android.Director.SOURCE_HEIGHT) / 2;
					isRotate = true;
					Log.i(TAG, "DefaultWallpaperEngine onVisibilityChanged, painting.rotate = 270");
				} else {
					isRotate = false;
					painting.rotate = -1;
					Log.i(TAG, "DefaultWallpaperEngine onVisibilityChanged, painting.rotate = -1");
				}
			}
			super.onSurfaceChanged(holder, format, width, height);
		}
		
		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			Log.i(TAG, "DefaultWallpaperEngine onSurfaceCreated, begin");
			// A surface destroyed earlier ended the drawing thread, so a new one draws on this one.
			if (!painting.isAlive()) {
				// The replacement thread starts with zero size and no rotation until
				// onSurfaceChanged sets them again.
				painting = new LiveWallpaperPainting(getSurfaceHolder(), Director.this.getApplicationContext());
				painting.start();
			}
			painting.resumePainting();
			Log.i(TAG, "DefaultWallpaperEngine onSurfaceCreated, end");
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			Log.i(TAG, "DefaultWallpaperEngine onSurfaceDestroyed, begin");
			// The thread is told to stop and waited on for at most one second, so it normally
			// finishes its last frame before the surface is released; if the join times out this
			// method returns anyway.
			painting.stopPainting();
			try {
				painting.join(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Log.i(TAG, "DefaultWallpaperEngine onSurfaceDestroyed, end");
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep,
				int xPixels, int yPixels) {
			// Offsets are ignored until the service has run onCreate.
			if (sharedDirector != null) {
				if (isAutoRotate) {
					//If the wallpaper is rotate, revert the offset.
					if (isRotate) {
						// Only xOffset and yOffset are swapped; steps and pixel values are passed
						// in their original order.
						sharedDirector.onOffsetsChanged(yOffset, xOffset, xStep, yStep, xPixels, yPixels);
					} else {
						sharedDirector.onOffsetsChanged(xOffset, yOffset, xStep, yStep, xPixels, yPixels);
					}
				} else {
					sharedDirector.onOffsetsChanged(xOffset, yOffset, xStep, yStep, xPixels, yPixels);
				}
			}
		}

	
		@Override
		public void onTouchEvent(MotionEvent sysEvent) {
			
			MotionEvent tmpEvent = sysEvent;
            
			//根据物理屏幕与原始画布宽度差异计算触摸点坐标;
			if (com.quadetia.engine.android.Director.SCALE) {
				if (com.quadetia.engine.android.Director.PHY_WIDTH_RATIO == 1
						&& com.quadetia.engine.android.Director.PHY_HEIGHT_RATIO == 1) {
					//DO NOTHING
				} else {
					// When either ratio differs from 1, a new event is built whose coordinates are
					// divided by the ratios, mapping screen pixels back to source units; the other
					// fields are copied.
					tmpEvent = MotionEvent.obtain(
							tmpEvent.getDownTime(), 
							tmpEvent.getEventTime(),
							tmpEvent.getAction(), 
							tmpEvent.getX()/com.quadetia.engine.android.Director.PHY_WIDTH_RATIO, 
							tmpEvent.getY()/com.quadetia.engine.android.Director.PHY_HEIGHT_RATIO, 
							sysEvent.getPressure(), 
							tmpEvent.getSize(), 
							tmpEvent.getMetaState(), 
							tmpEvent.getXPrecision(), 
							tmpEvent.getYPrecision(), 
							tmpEvent.getDeviceId(), 
							tmpEvent.getEdgeFlags());
				}

			}
			
			//如果自动横竖屏转换，高度差，坐标系差
			if (isAutoRotate && isRotate) {
				//Handle rotation offset
				tmpEvent = MotionEvent.obtain(
						tmpEvent.getDownTime(), 
						tmpEvent.getEventTime(),
						tmpEvent.getAction(), 
						(painting.height / com.quadetia.engine.android.Director.PHY_HEIGHT_RATIO) - tmpEvent.getY(), 
						tmpEvent.getX(), 
						tmpEvent.getPressure(), 
						tmpEvent.getSize(), 
						tmpEvent.getMetaState(), 
						tmpEvent.getXPrecision(), 
						tmpEvent.getYPrecision(), 
						tmpEvent.getDeviceId(), 
						tmpEvent.getEdgeFlags());
			}

			// After rotation remapping, x is the source-space height minus y and the new y is the
			// old x, matching the 270-degree canvas rotation; with ratios of 1 on a surface 720
			// high, a touch at (300, 100) arrives here as (620, 300).
			MotionEvent event = tmpEvent;
			super.onTouchEvent(event);
			try {
				// Any touch also clears the painting thread's wait flag and wakes it, so touching
				// resumes drawing even after pausePainting.
				painting.doTouchEvent(event);
				// doTouchEvent gets the event first; only when it returns false is the event
				// routed to the TouchDispatcher by action, and actions other than these four, such
				// as pointer down and up, are dropped.
				if (!Director.this.doTouchEvent(event)) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						Director.this.mDispatcher.touchesBegan(event);
						break;
					case MotionEvent.ACTION_UP:
						Director.this.mDispatcher.touchesEnded(event);
						break;
					case MotionEvent.ACTION_MOVE:
						Director.this.mDispatcher.touchesMoved(event);
						break;
					case MotionEvent.ACTION_CANCEL:
						Director.this.mDispatcher.touchesCancelled(event);
						break;
					}
				}
			} catch (Exception ex) {
				// Exceptions from the hooks or the dispatcher are printed and swallowed; the event
				// is not passed on further.
				ex.printStackTrace();
			}
		}

		}

	public class LiveWallpaperPainting extends Thread {

		private int width;
		private int height;
		private int originalX;
		private int originalY;
		private int offsetX;
		private int offsetY;
		/**
		 * Computed once from fps when the thread object is built: 1000/15 gives 66 ms with integer
		 * division, and later changes to fps do not affect an existing thread.
		 */
		private int minFps = 1000/fps;
		protected int offset = 0;
		/**
		 * Frame counter of the running slide, fed to the interpolator as tickIndex/20 so the
		 * argument reaches 1 after 20 frames; reset when the slide finishes.
		 */
		int tickIndex = 0;
		/**
		 * Set when the slide has reached its end; the swap and cleanup then happen on the
		 * following frame.
		 */
		boolean tickStop = false;
		/**
		 * Screenshots of the outgoing and incoming scenes, taken once per transition and recycled
		 * and nulled when it ends.
		 */
		protected Bitmap runningSceneScreen = null;
		protected Bitmap nextSceneScreen = null;

		/* 用于控制线程暂停与继续 */
		private boolean wait;

		private SurfaceHolder surfaceHolder;
		private Context context;
		
		/**
		 * Degrees applied in doDraw; any value not above zero, -1 by default, means no rotation.
		 */
		private float rotate = -1;

		private boolean run;
		private long previousTime;
		private long currentTime;

		private boolean start;

		private LiveWallpaperPainting(SurfaceHolder surfaceHolder,
				Context context) {
			this.surfaceHolder = surfaceHolder;
			this.context = context;
			wait = true;
		}

		public void start() {
			// The flag makes repeated calls harmless; Thread.start on an already started thread
			// throws IllegalThreadStateException.
			if (!start) {
				// Set before the thread runs, so a stopPainting that comes first is not undone.
				run = true;
				super.start();
				start = true;
			}
		}

		/**
		 * notify wakes a thread that is already waiting, which then draws one frame before it
		 * checks wait again and goes back to waiting.
		 */
		public void pausePainting() {
			wait = true;
			synchronized (this) {
				this.notify();
			}
			Log.i(TAG, "pausePainting SET wait to true");
		}

		public void resumePainting() {
			wait = false;
			synchronized (this) {
				this.notifyAll();
			}
		}

		/**
		 * Clears run and wakes the thread; a waiting thread draws one more frame before the loop
		 * condition is checked and run returns.
		 */
		public void stopPainting() {
			run = false;
			synchronized (this) {
				this.notifyAll();
			}
		}

		@Override
		public void run() {
			try {
				// previousTime starts at 0, so on a new thread the elapsed time is the whole clock
				// value and the drawing loop is entered.
				if (System.currentTimeMillis() - previousTime < minFps) {
					previousTime = System.currentTimeMillis();
				} else {
					Canvas c = null;
					Log.i(TAG, "LiveWallpaperPainting run start");
					while (run) {
						synchronized (this) {
							// An if rather than a loop: after any notify the thread goes on to
							// draw a frame even if wait is still true.
							if (wait) {
								try {
									wait();
									Log.i(TAG, "wake from sleep");
								} catch (Exception e) {
								}
							}
						}

						try {
							// lockCanvas can return null; doDraw then draws nothing and no unlock
							// is attempted.
							c = surfaceHolder.lockCanvas(null);
							// The holder's lock is held for the whole frame, including doDraw's
							// frame-rate sleep.
							synchronized (surfaceHolder) {
								currentTime = System.currentTimeMillis();
								updatePhysics();
								doDraw(c);
								previousTime = currentTime;
							}
						} catch (Throwable t) {
							t.printStackTrace();
						} finally {
							if (c != null) {
								surfaceHolder.unlockCanvasAndPost(c);
							}
						}
					}
					Log.i(TAG, "LiveWallpaperPainting run end");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public void setSurfaceSize(int width, int height) {
			this.width = width;
			this.height = height;
			synchronized (this) {
				this.notify();
			}
		}

		public void doTouchEvent(MotionEvent event) {
			wait = false;
			synchronized (this) {
				this.notify();
			}
			
		}

		private void updatePhysics() {

		}

		private void doDraw(Canvas canvas) {
	   		long startM = System.currentTimeMillis();
    		if (canvas != null) {
    			// The canvas is scaled from source units to the physical surface before anything
    			// is drawn, so onDraw, the scenes and the transition all work in source units.
    			if (com.quadetia.engine.android.Director.SCALE
    					&& !(com.quadetia.engine.android.Director.PHY_WIDTH_RATIO == 1
    					&& com.quadetia.engine.android.Director.PHY_HEIGHT_RATIO == 1)) {
    				canvas.scale(com.quadetia.engine.android.Director.PHY_WIDTH_RATIO,
    						com.quadetia.engine.android.Director.PHY_HEIGHT_RATIO);
    			}
    			// drawColor fills the whole clip under what onDraw paints. Until setBgColor is
    			// called, bgColor is 0 (transparent), so this leaves the canvas as it was.
    			canvas.drawColor(bgColor);
    			// onDraw runs before the rotation below, so it draws in unrotated coordinates
    			// while scenes and transition screenshots are drawn rotated.
    			Director.this.onDraw(canvas);
    			if (rotate > 0) {
    				canvas.rotate(rotate, originalX, originalY);
    				canvas.translate(offsetX, offsetY);
    			}

    			// Per frame the order is: enter-frame hook, action tick, running scene, any
    			// pending scene change, then onAfterDraw.
    			Director.this.onEnterFrame();
    			am.tick(dt);
    			
    			if (runningScene != null) {
    				runningScene.visit(canvas);
    			}
    			//There is next scene to draw
    			if (nextScene != null) {
    				//add the shutter effection
    				if (sceneChangeEffect && runningScene != null) {
    					// With the effect on, a pending scene slides in over the running one; the
    					// first scene starts at once.
	    					// Screenshots are taken on the first frame of a transition and reused
	    					// until it ends.
	    					if (runningSceneScreen == null) {
	    						runningSceneScreen = runningScene.getScreenShot();
	    					}
	    					if (nextSceneScreen == null) {
	    						nextSceneScreen = nextScene.getScreenShot();
	    					}
	                		System.out.println("================== offset: "+offset);
	
	    					int width = (int) (isPortrait() ? com.quadetia.engine.android.Director.SOURCE_HEIGHT
	    							: com.quadetia.engine.android.Director.SOURCE_WIDTH);
	    					int height = (int) (isPortrait() ? com.quadetia.engine.android.Director.SOURCE_WIDTH
	    							: com.quadetia.engine.android.Director.SOURCE_HEIGHT);
	                		// offset is the slide distance in source pixels, 1 plus the
	                		// interpolated value times the width; with width 800 and an
	                		// interpolated value of 0.25, offset is 201.
	                		offset = (int) (1 + Interpolator.getInterpolation(13, tickIndex++/20.f)*width);
	                		if (offset > 0) {
	                			// For a positive offset the old screenshot shifts left by offset
	                			// and the new one's left columns fill the freed strip: with width
	                			// 800 and offset 200, old columns 200-800 go to 0-600 and new
	                			// columns 0-200 go to 600-800.
	                			Rect sRect1 = new Rect(offset, 0, width, height);
	                			Rect dRect1 = new Rect(0, 0, width - offset, height);
	
	                			Rect sRect2 = new Rect(0, 0, offset, height);
	                			Rect dRect2 = new Rect(width - offset, 0, width, height);
	                			
	                			Paint p = new Paint();
	                			p.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
	                			canvas.drawBitmap(runningSceneScreen, sRect1, dRect1, p);
	                			canvas.drawBitmap(nextSceneScreen, sRect2, dRect2, p);
	                		} else if (offset < 0) {
	                			// A negative offset mirrors this: the old screen moves right by
	                			// -offset and the right-hand -offset columns of the new screen
	                			// fill the left strip.
	                			Rect sRect1 = new Rect(0, 0, offset + width, height);
	                			Rect dRect1 = new Rect(-offset, 0, width, height);
	
	                			Rect sRect2 = new Rect(offset + width, 0, width, height);
	                			Rect dRect2 = new Rect(0, 0, -offset, height);
	                			
	                			Paint p = new Paint();
	                			p.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
	                			canvas.drawBitmap(runningSceneScreen, sRect1, dRect1, p);
	                			canvas.drawBitmap(nextSceneScreen, sRect2, dRect2, p);
	                		}
	                		
	                		// Runs one frame after the end condition below was met: the scene is
	                		// swapped, the full next screenshot is drawn over the frame, and both
	                		// bitmaps are recycled and cleared for the next transition.
	                		if (tickStop) {
	                    		tickIndex = 0;
		    		        	setNextScene();
		                		postChangeScene();
	                			canvas.drawBitmap(nextSceneScreen, 0, 0, new Paint());
		                		offset = 0;
		                		
		                		runningSceneScreen.recycle();
		                		nextSceneScreen.recycle();
		                		runningSceneScreen = null;
		                		nextSceneScreen = null;
		                		
		                		tickStop = false;
	                		}
	                		
	                		// The slide ends once offset reaches width or falls to -height or
	                		// below; the cleanup above runs on the next frame.
	                		if (offset >= width || offset <= -height) {
	                			tickStop = true;
	                		}
    				} else {
	    		        	// Without the effect, or when nothing is running yet, the queued scene
	    		        	// replaces the running one at once and is first drawn on the next
	    		        	// frame.
	    		        	setNextScene();
	                		postChangeScene();
    				}
    			}
    			Director.this.onAfterDraw(canvas);
	    		long endM = System.currentTimeMillis();
	    		// The rest of frameSpeed is slept off after drawing: a frame that took 12 ms with
	    		// frameSpeed 50 sleeps 38 ms, and a slower frame does not sleep.
	    		if (endM - startM < frameSpeed) {
	    			try {
						Thread.sleep(frameSpeed - (endM - startM));
					} catch (Exception e) {
						e.printStackTrace();
					}
	    		}
    		}
		}
		
		private void setNextScene() {
    		// Ignores a missing scene or a re-push of the running scene. All touch delegates are
    		// removed before the swap, so none registered for the old scene receive touches after
    		// it.
    		if (nextScene != null && nextScene != runningScene) {
    			TouchDispatcher.sharedDispatcher().removeAllDelegates();
    			if (runningScene != null) {
    				runningScene.onExit();
    			}
    			runningScene = nextScene;
    			nextScene = null;

    			runningScene.onEnter();

    		} else {
    			System.out.println();
    		}

		}

	}
	
	/**
	 * Called for each tick of the screen frame refresh
	 */
	public void onEnterFrame() {
	}

	/**
	 * Empty hook called by the engine after it has resumed or paused the painting thread.
	 */
	public void onVisibileChanged(boolean visible) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Keeps only the newly pushed scene in scenesStack and queues it in nextScene; the painting
	 * thread performs the switch on a later frame, and pushing twice before that frame keeps only
	 * the second scene.
	 */
	@Override
	public void pushScene(Scene scene) {
		if(scenesStack.contains(scene)) {
			scenesStack.remove(scene);
		}

		//only one scene is kept in the stack
		scenesStack.clear();
		scenesStack.add(scene);
		nextScene = scene;
	}

	@Override
	public void popScene() {
	}

	@Override
	public void setFinished() {
		finished = true;
	}

	@Override
	public void pause(boolean pause) {
	}
	
    /**
     * Hook drawn each frame after the background fill and before the rotation and scenes; doDraw
     * ignores the return value.
     */
    public boolean onDraw(Canvas canvas) {
    	return false;
    }
    
    /**
     * Hook drawn each frame after the scenes and any transition, still on the scaled and rotated
     * canvas, before the frame-rate sleep.
     */
    public boolean onAfterDraw(Canvas canvas) {
    	return false;
    }
    
    /**
     * Restarts the last track played with loop set to true; curLoopMusicIndex is -1 until such a
     * call, and stopSound or pauseSound do not reset it.
     */
    public void resumeSound() {
  		if (curLoopMusicIndex != -1) {
  			playSound(curLoopMusicIndex, true);
  		}
	}

	public void stopSound() {
		soundManager.stopSound();
	}


	@Override
	public void playSound(int index, boolean loop) {
		// index is a position in the array given to prepareSounds(int[]), which must have been
		// called first; only looping plays update curLoopMusicIndex.
		int resid = this.soundIndexs[index];
		soundManager.playSound(resid, loop);
		if (loop) {
			curLoopMusicIndex = index;
		}
	}


	@Override
	public void playSoundEffectFromResouce(int resId) {
		soundManager.playSound(resId, false);
	}

	@Override
	public void pauseSound() {
		soundManager.stopSound();
	}
	
	public boolean isPreview() {
		return engine != null ? engine.isPreview() : false;
	}
	
	public boolean isVisible() {
		return engine != null ? engine.isVisible() : false;
	}

	/**
	 * Applies to the newest engine only and takes effect at its next surface change.
	 */
	public void setAutoRotate(boolean isAutoRotate) {
		if (engine != null) {
			engine.setAutoRotate(isAutoRotate);
		}
	}

	public boolean isAutoRotate() {
		return engine != null ? engine.isAutoRotate() : false;
	}

	@Override
	public void setInt(byte id, int val) {
		//Default is nothing

	}

	@Override
	public void setShort(byte id, short val) {
		//Default is nothing
	}

	@Override
	public void setByte(byte id, byte val) {
		//Default is nothing
	}

	@Override
	public void setBoolean(byte id, boolean val) {
		//Default is nothing
	}

	@Override
	public void gplus_moreGame() {
		//Default is nothing
	}

	/**
	 * Whether the device's orientation is portrait.
	 * @return Whether the device's orientation is portrait. 
	 */
	@Override
	public boolean isPortrait() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
    @Override
	public DisplayObject getTaggedObject(int tag) {
		// runningScene is null until the painting thread has drawn its first frame, so calling
		// this earlier throws a NullPointerException.
		return runningScene.getTaggedObject(tag);
	}
    
    @Override
    public Scene runningScene() {
    	return runningScene;
    }

    /**
     * Change the blank color, default to black
     */
    public void setBgColor(int color) {
    	// The alpha byte is forced to 0xFF: 0x336699 and 0x80336699 both become 0xFF336699, so the
    	// fill is opaque once this has been called.
    	this.bgColor = 0xFF000000 | color;
    }
    
    public int getBgColor() {
    	return this.bgColor;
    }

	@Override
	public View addContentView(int resid, int w, int h, int x, int y) {
		// Inflates the layout and adds it as a separate non-focusable window at the top left, with
		// position and size scaled by the physical ratios; the w and h passed to the constructor
		// are overwritten. With a width ratio of 1.5, x 10 and w 200 become 15 and 300.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		View view = LayoutInflater.from(this).inflate(resid, null);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				w, h, WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
		        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
		        PixelFormat.RGBA_8888);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.setTitle("Load...");
		params.x = (int)(x * com.quadetia.engine.android.Director.PHY_WIDTH_RATIO);
		params.y = (int)(y * com.quadetia.engine.android.Director.PHY_HEIGHT_RATIO);
		params.width = (int)(w * com.quadetia.engine.android.Director.PHY_WIDTH_RATIO);
		params.height = (int)(h * com.quadetia.engine.android.Director.PHY_HEIGHT_RATIO);
		wm.addView(view, params);
		return view;
	}

	@Override
	public MovieClip getMovieClipFromStream(int spriteid) {
		// Passes runningScene, which is still null before the painting thread's first frame.
		return assetManager.getSGSpriteFromStream(runningScene, spriteid);
	}

	@Override
	public SoundManager getSoundManager() {
		return soundManager;
	}
	
    /**
     * Convert pixels to dip according the physical density.
     * @param pixel The pixels that needs to be converted
     * @return The converted pixels for dip 
     */
    public int convertPixelToDip(int pixel) {
    	// Subtracts 0.5 before dividing and then truncates: 300 px at density 2 gives 149.75,
    	// returned as 149.
    	final float scale = this.getResources().getDisplayMetrics().density;
        return (int) ((pixel - 0.5f)/scale);
    }

    /**
     * Convert dip to pixels according the physical density.
     * @param dip The dip value that needs to be converted
     * @return The converted pixels for dip 
     */
    public int convertDipToPixel(int dip) {
    	final float scale = this.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel: 100 dip at density 1.5 gives
        // 150.5, returned as 150.
        return (int) (dip * scale + 0.5f);
    }
    
    /**
     * Empty hook; the engine calls it with the x and y offsets swapped while the surface is
     * rotated.
     */
    public void onOffsetsChanged(float xOffset, float yOffset, float xStep,
    		float yStep, int xPixels, int yPixels) {
    }

	public static void prefs_putByteArray(String key, byte[] value) {
		// Stores the bytes as a Base64 string and writes with commit, which saves synchronously;
		// its result is ignored.
		SharedPreferences.Editor editor = prefs.edit();
		String base64Encoding = Base64.encode(value);
		editor.putString(key, base64Encoding);
		editor.commit();
	}
	
	/**
	 * Returns null when the key is absent, otherwise the Base64-decoded bytes written by
	 * prefs_putByteArray.
	 */
	public static byte[] prefs_getByteArray(String key) {
		String base64Encoding = prefs.getString(key, null);
		byte[] value = null;
		if (base64Encoding == null) {
			value = null;
		} else {
			value = Base64.decode(base64Encoding);
		}
		return value;
	}
	
	public static void prefs_putInt(String key, int value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static int prefs_getInt(String key) {
		// A missing key reads as -1, the same as a stored -1.
		int value = prefs.getInt(key, -1);
		return value;
	}

	public static int prefs_getInt(String key, int defValue) {
		int value = prefs.getInt(key, defValue);
		return value;
	}
	
	public static void prefs_putString(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public static String prefs_getString(String key) {
		String value = prefs.getString(key, null);
		if (value == null) {
			return null;
		} else {
			return value;
		}
	}

	/**
	 * Prepares the sounds with the given resource ids.
	 * @param soundIndexs The local resource IDs
	 */
	@Override
	public void prepareSounds(int[] soundIndexs) {
		// Keeps this array as the table that playSound, loadSounds and prepareSounds(byte[]) index
		// into.
		this.soundIndexs = soundIndexs;
		soundManager.prepare(this.soundIndexs);

	}
	
	@Override
	public void prepareSounds(byte[] sids) {
		// Each byte is a position in the prepareSounds(int[]) table, not a resource id: with a
		// table {a, b, c}, sids {2, 0} prepares {c, a}. Bytes are signed, so only ids from 0 to
		// 127 and below the table length are usable.
		int size = sids.length;
		int[] resids = new int[size];
		for (int i=0;i<size;i++) {
			resids[i] = soundIndexs[sids[i]];
		}
		soundManager.prepare(resids);
	}
	
	
	/**
	 * Loads one sound per index, each looked up in the prepareSounds(int[]) table.
	 */
	public void loadSounds(int... indexs) {
		int len = indexs.length;
		for (int i=0;i<len;i++) {
			soundManager.loadSound(soundIndexs[indexs[i]]);
		}
	}

	/**
	 * Provides offset x, y to display a toast.
	 * 
	 * @param  msg The message to show.
	 * @param  x   The location.
	 * @param  y   The location.
	 */
	public void toast(String msg, int x, int y) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		// x and y shift the toast from the top centre of the screen.
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, x, y);
		toast.show();
	}

	/**
	 * Adds a view to the window, scaled by the physical ratio.
	 * @param view
	 * @param x - left
	 * @param y - top
	 * @param w - width
	 * @param h - height
	 */
	public void addContentView(View view, int x, int y, int w, int h) {
		// Same scaling as the layout-id variant, but adds the given view with a translucent pixel
		// format; the w and h passed to the constructor are replaced by the scaled sizes.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				w, 
				h, 
				WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
		        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
		        PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.setTitle("Load...");
		params.x = (int)(x * com.quadetia.engine.android.Director.PHY_WIDTH_RATIO);
		params.y = (int)(y * com.quadetia.engine.android.Director.PHY_HEIGHT_RATIO);
		params.width = (int)(w * com.quadetia.engine.android.Director.PHY_WIDTH_RATIO);
		params.height = (int)(h * com.quadetia.engine.android.Director.PHY_HEIGHT_RATIO);
		wm.addView(view, params);
	}

	/**
	 * Gets each mapped touch before the TouchDispatcher; returning true keeps the event from the
	 * dispatcher.
	 */
	public boolean doTouchEvent(MotionEvent event) {
		return false;
	}

	/**
	 * Called on the painting thread right after each scene swap made in doDraw.
	 */
	public void postChangeScene() {
	}

	/**
	 * Receives changes from the package-named preferences file the engine listens on, not from
	 * PREFS_ROOT_NAME.
	 */
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
	}

}

/*
 * Runs a splash sequence in a 569x320 off-screen bitmap that onDraw scales to the full display: a
 * game logo for 31 frames, then a sound on/off prompt, then a frame-by-frame logo animation driven
 * by the logoInfo table, after which it frees its bitmaps and player and finishes the hosting
 * GPlus activity. The current phase lives in static flags (showGameLogo, m_bSoundAsk,
 * showLogoEffect) and the static row index, which onDraw and onTouchEvent both change. Bitmaps and
 * the MediaPlayer are loaded lazily on the first onDraw, so init has to run before any phase reads
 * them. A background thread posts invalidations every 100 ms until the first touch in the prompt
 * phase, and each onDraw also invalidates itself, so drawing keeps looping.
 */
package com.quadetia.android.activegame;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class GPlusCanvas extends View implements Runnable {
	// memory resource
	private Bitmap gamelogo;
	private Bitmap soundask;
	private Bitmap bg;
	private Bitmap[] logo;
	private Bitmap transImg1;
	private Bitmap transImg2;
	private Bitmap thumbLogo;
	private Bitmap m_imgStar;
	private Bitmap m_imgCmccIcon;

	public static final boolean bOPENBROWSER = false;
	/**
	 * Chooses the clip in initSound; only the value 2 opens an asset, and the constructor sets it
	 * to 2.
	 */
	private int m_iSoundID = 2;
	/**
	 * Set by the prompt answer; playSound starts the player only while this is true, and being
	 * static it keeps the answer for later instances in the same process.
	 */
	public static boolean enableSoundEffect = true;
	private MediaPlayer play;
	/**
	 * Static phase flags read by onDraw: showGameLogo marks the first phase and showLogoEffect the
	 * animation phase.
	 */
	private static boolean showLogoEffect = false;
	private static boolean showGameLogo = false;
	public static boolean m_bSoundAsk = false;
	public static boolean m_bInSplash = true;
	public static boolean isOpenBrowser = false;

	/**
	 * Scales the 569x320 buffer up to the display size when onDraw copies it onto the view canvas.
	 */
	private Matrix _mx = null;
	private Bitmap _bmpBuff = null;
	private Canvas _gBuff = null;
	private Bitmap _bmpLogo = null;
	private Canvas _gLogo = null;
	private Matrix _mxLogo = null;

	/**
	 * These hold the display size only inside the constructor; they are then set to WIDTH and
	 * HEIGHT, so every later layout sum works in buffer pixels.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;

	/**
	 * Keep the real display size, which onTouchEvent needs to map touches back into buffer pixels.
	 */
	private int _width = 0;
	private int _height = 0;

	public static final int WIDTH = 569;
	public static final int HEIGHT = 320;
	/**
	 * These equal 569/854 and 320/480, turning positions laid out for 854x480 into buffer pixels;
	 * they are declared before the fields that use them, so those initializers see the set values.
	 */
	private float _scaleX = 0.66627634f;
	private float _scaleY = 0.66666667f;

	private boolean mInit = false;
	private boolean touched = false;

	/**
	 * Phase one lasts while the counter is not above 30, so it ends after 31 onDraw calls, counted
	 * in frames rather than time.
	 */
	private static final int MAX_SHOWGAMELOGOFRAMES = 30;
	private int showGameLogoFrames = 0;

	/**
	 * Current row of logoInfo; static, reset to 0 on each prompt frame and advanced once per
	 * animation frame.
	 */
	private static int index = 0;
	/**
	 * Minimum gap in ms between animation frames, and also the pause in most logoInfo rows.
	 */
	private static int sleeptime = 50;
	/**
	 * Time of the previous animation frame; 0 means no frame yet, so the first frame is not
	 * throttled.
	 */
	long lastTime = 0;
	// 偏移数组
	int[] heioff0 = { 20, 18, 9, 1, -5, -4, 0 };
	int[] heioff2 = { 20, 16, 6, -10, -14 };
	/**
	 * drawLogo matches image 5 offsets against the heioff1 values 22, 19 and -4 to choose what to
	 * draw, so changing these values changes that choice.
	 */
	int[] heioff1 = { 22, 19, -4, 0 };
	/**
	 * Base y, in 854x480 units, for the transImg1 and transImg2 frames of image 5.
	 */
	int hei5 = 72;
	// each row: three (image, y offset) pairs, then the sleep time
	int[][] logoInfo = {
			{ 2, heioff0[6], 0, heioff0[6], 1, heioff0[6], 500 },
			{ 2, heioff0[2], 0, heioff0[2], 1, heioff0[2], this.sleeptime },
			{ 2, heioff0[1], 0, heioff0[1], 1, heioff0[1], this.sleeptime },
			{ 2, heioff0[0], 0, heioff0[0], 1, heioff0[0], this.sleeptime, 2 },
			{ -1, heioff1[0], -1, heioff1[0], -1, heioff1[0], this.sleeptime },
			{ -1, heioff1[0], 5, heioff1[0], -1, heioff1[0], this.sleeptime },
			{ -1, heioff1[0], 5, heioff1[1], -1, heioff1[0], this.sleeptime },
			{ -1, heioff1[0], 5, heioff1[2], -1, heioff1[0], this.sleeptime },
			{ -1, heioff1[0], 5, heioff1[3], -1, heioff1[0], this.sleeptime },
			{ -1, heioff1[0], 5, heioff1[0], -1, heioff1[0], this.sleeptime },
			{ -1, heioff1[0], 5, heioff1[1], 5, heioff1[0], this.sleeptime, 1 },
			{ -1, heioff1[0], 5, heioff1[2], 5, heioff1[1], this.sleeptime },
			{ 5, heioff1[0], 5, heioff1[3], 5, heioff1[2], this.sleeptime },
			{ 5, heioff1[1], 5, heioff1[0], 5, heioff1[3], this.sleeptime },
			{ 5, heioff1[2], 5, heioff1[1], 5, heioff1[0], this.sleeptime },
			{ 5, heioff1[3], 5, heioff1[2], 5, heioff1[1], this.sleeptime },
			{ 5, heioff1[0], 5, heioff1[3], 5, heioff1[2], this.sleeptime },
			{ 5, heioff1[1], 5, heioff1[0], 5, heioff1[3], this.sleeptime },
			{ 5, heioff1[2], 2, heioff0[0], 5, heioff1[0], this.sleeptime },
			{ 5, heioff1[3], 2, heioff0[1], 5, heioff1[1], this.sleeptime },
			{ 5, heioff1[0], 2, heioff0[2], 5, heioff1[2], this.sleeptime },
			{ 5, heioff1[1], 2, heioff0[3], 5, heioff1[3], this.sleeptime },
			{ 5, heioff1[2], 2, heioff0[4], 5, heioff1[0], this.sleeptime },
			{ 5, heioff1[3], 2, heioff0[5], 5, heioff1[1], this.sleeptime },
			{ 3, heioff0[0], 2, heioff0[6], 5, heioff1[2], this.sleeptime },
			{ 3, heioff0[1], 2, heioff0[6], 5, heioff1[3], this.sleeptime },
			{ 3, heioff0[2], 2, heioff0[6], 5, heioff1[0], this.sleeptime },
			{ 3, heioff0[3], 2, heioff0[6], 5, heioff1[1], this.sleeptime },
			{ 3, heioff0[4], 2, heioff0[6], 5, heioff1[2], this.sleeptime },
			{ 3, heioff0[5], 2, heioff0[6], 5, heioff1[3], this.sleeptime },
			{ 4, heioff0[0], 2, heioff0[6], 3, heioff0[6], this.sleeptime },
			{ 4, heioff0[1], 2, heioff0[6], 3, heioff0[6], this.sleeptime },
			{ 4, heioff0[2], 2, heioff0[6], 3, heioff0[6], this.sleeptime },
			{ 4, heioff0[6], 2, heioff0[6], 3, heioff0[6], 1000 },
	};

	/**
	 * Slot layout in buffer pixels: 16, 104 and 108 scale down to 10, 69 and 71, so slots sit 70
	 * pixels apart.
	 */
	private int padding_left = (int) (16 * _scaleX);
	private int itemWidth = (int) (104 * _scaleX);
	private int itemPadding = 1;
	private int wheelWidth = (int) (108 * _scaleX);
	private int wheelTop = (int) (232 * _scaleX);

	private int m_iCmccLogoX;
	private int m_iCmccLogoY;
	private int m_iStarRange;
	private int m_iRollerRange;
	private int m_iRollPicRange;
	private int m_iStar;
	private boolean m_bLargeScreen;

	public GPlusCanvas(Context context) {
		super(context);
		m_bInSplash = true;
		m_bSoundAsk = true;
		// Both inputs are fixed strings, so m_iStar ends at 4 and m_iSoundID at 2.
		String sStar = "4";
		m_iStar = (sStar != null ? Integer.parseInt(sStar.trim()) : -1);
		String sSound = "2";
		m_iSoundID = (sSound == null ? m_iSoundID : Integer.parseInt(sSound
				.trim()));
		m_bLargeScreen = true;
		mInit = false;

		showGameLogo = true;
		// The context must be a GPlus activity, since it is cast here and finished when the
		// animation ends.
		_gp = (GPlus) context;
		
		 WindowManager wm = (WindowManager)_gp.getSystemService(Context.WINDOW_SERVICE); 
	        
	     screenWidth = wm.getDefaultDisplay().getWidth();
	     screenHeight = wm.getDefaultDisplay().getHeight();		
		
		_mx = new Matrix();
		
		_height = screenHeight;
		_width = screenWidth;
		// Example: on an 854x480 display the scale is 854/569, about 1.5, by 480/320 = 1.5.
		_mx.setScale((float) screenWidth / (float) WIDTH, (float) screenHeight
				/ (float) HEIGHT);

		_bmpBuff = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		_gBuff = new Canvas(_bmpBuff);
		
		_bmpLogo = Bitmap.createBitmap(854, 480, Bitmap.Config.ARGB_8888);
		
		_gLogo = new Canvas(_bmpLogo);
		
		_mxLogo = new Matrix();
		
		_mxLogo.setScale(_scaleX, _scaleY);
		
		screenWidth = WIDTH;
		screenHeight = HEIGHT;
		_context = context;
		
		//创建线程
		 start();	
	}

	/**
	 * Any exception is printed and stops the remaining loads, leaving the later fields null.
	 */
	private void init() {
		try {
	        // 获得配置对象
			int orientation = getResources().getConfiguration().orientation;
	        m_imgStar = GameParamter.loadBitmap(getResources(), "gplus/star.png" );
			gamelogo = GameParamter.loadBitmap(getResources(), "gplus/gameLogo.png" );
			thumbLogo = GameParamter.loadBitmap(getResources(), "gplus/logo2.png" );
			
			// Portrait and landscape use different prompt images, which onDraw stretches over the
			// bottom of the buffer.
			if(orientation == Configuration.ORIENTATION_PORTRAIT){
				soundask = GameParamter.loadBitmap(getResources(), "gplus/soundAsk_normal.png" );
			}else{
				soundask = GameParamter.loadBitmap(getResources(), "gplus/soundAsk.png" );
			}
			logo = new Bitmap[6];

			// logo[0] to logo[5] come from gplus/logo0.png to logo5.png, and the image numbers in
			// logoInfo index this array.
			for (int i = 0; i < logo.length; i++) {
				logo[i] = GameParamter.loadBitmap(getResources(), "gplus/logo" + i + ".png" );
			}
			bg = GameParamter.loadBitmap(getResources(), "gplus/bg.png" );
			transImg1 = GameParamter.loadBitmap(getResources(), "gplus/logo51.png" );
			transImg2 = GameParamter.loadBitmap(getResources(), "gplus/logo52.png" );
			// Portrait offsets scale to 199 and 193; in landscape both scale to 66, which drawLogo
			// adds to every image's y.
			if(orientation == Configuration.ORIENTATION_PORTRAIT){
				m_iRollerRange = (int) (300 * _scaleX);
				m_iRollPicRange = (int) (290 * _scaleY);
			}else{
				m_iRollerRange = (int) (100 * _scaleX);
				m_iRollPicRange = (int) (100 * _scaleY);
			}
			
			m_iCmccLogoX = (screenWidth - (m_iStarRange + m_imgStar.getWidth() / 2)
					* 5 - logo[2].getWidth() - m_iStarRange) >> 1;
			m_iCmccLogoY = screenHeight >> 1;
			m_iStarRange = 2;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prepares the clip synchronously so that playSound can start it at once; any failure is
	 * swallowed, and playSound skips a null player.
	 */
	private void initSound() {
		if (m_bSoundAsk) {
			boolean m_bLargeScreen=this.m_bLargeScreen;
			try {
				if (m_bLargeScreen) {
					switch (m_iSoundID) {
					case 2:
						play = new MediaPlayer();
						// openFd gives a descriptor into the package file, so the clip has to be
						// read with its start offset and length rather than from offset 0.
						AssetFileDescriptor sound = getContext().getAssets().openFd("gplus/sound.mp3");
						try {
							play.setDataSource(sound.getFileDescriptor(), sound.getStartOffset(), sound.getLength());
						} finally {
							sound.close();
						}
						break;
					}
					play.prepare();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Once an answer is taken, touched makes the view refuse all further touches by returning
	 * false.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (touched) {
			return false;
		}
		
		// Mode 0 is the private preferences mode.
		SharedPreferences settings = _context.getSharedPreferences("Active", 0);
		
		// The prompt takes touches only once the game logo has gone.
		if (m_bSoundAsk && !showGameLogo) {
			
			// Example: on an 854x480 display a touch at (60, 450) maps to (39.98, 300), which
			// falls in the yes corner.
			float x = event.getX() * WIDTH / _width;
			float y = event.getY() * HEIGHT / _height;

			// The touch is taken into the 569x320 buffer that the prompt is drawn in: its
			// bottom-left 100x100 corner means yes, the bottom-right means no. The answer is
			// stored as "sound" = 1 or 0 in the "Active" preferences.
			if (x<100&& y>screenHeight-100) {
				enableSoundEffect = true;
				showLogoEffect = true;
				m_bSoundAsk = false;
				
				SharedPreferences.Editor saver = settings.edit();
				saver.putInt("sound", 1);
				saver.commit();
				touched = true;
			} else if (x>screenWidth-100 && y >screenHeight-100) {
				pressNo();
			}
			// Any touch in this phase, in a corner or not, ends the repaint thread; onDraw's own
			// invalidate keeps frames coming.
			isExit= true;
		}

		return true;
	}
	
	/**
	 * Records a no answer the way onTouchEvent records yes, but with sound off and "sound" stored
	 * as 0; being public, it lets the choice be made without a touch.
	 */
	public void pressNo(){
		SharedPreferences settings = _context.getSharedPreferences("Active", 0);
		enableSoundEffect = false;
		showLogoEffect = true;
		m_bSoundAsk = false;
		
		SharedPreferences.Editor saver = settings.edit();
		saver.putInt("sound", 0);
		saver.commit();
		touched = true;
		isExit = true;
	}
	
	/**
	 * Each call renders one frame of the current phase into the buffer and then scales the buffer
	 * onto the view; the first call loads bitmaps and sound before anything is drawn.
	 */
	protected void onDraw(Canvas canvas) {
		if (!mInit) {
			init();
			initSound();
			mInit = true;
		}
		Canvas g = _gBuff;
		g.drawRect(0, 0, _bmpBuff.getWidth(), _bmpBuff.getHeight(), new Paint());
		if (showGameLogo) {
			g.drawColor(0);
			
			// The game logo is centred in the top half: for a 100-pixel-tall logo, y = (160 - 100)
			// >> 1 = 30.
			int logoHeight=(screenHeight/2 - gamelogo.getHeight())>>1;
			g.drawBitmap(gamelogo, (screenWidth-gamelogo.getWidth())>>1,
					logoHeight, null);

			// The second logo sits at the game logo's height plus a centred offset, e.g. 100 +
			// ((320 - 60) >> 1) = 230 for a 60-pixel-tall image.
			g.drawBitmap(thumbLogo, (screenWidth-thumbLogo.getWidth())>>1, 
					gamelogo.getHeight()
							+ ((screenHeight - thumbLogo.getHeight())>>1
										), null);
			showGameLogoFrames ++;
			if(showGameLogoFrames > (MAX_SHOWGAMELOGOFRAMES)){
				m_bSoundAsk = true;
				showGameLogo = false;
			}
		} else {
			if (m_bSoundAsk) {
				g.drawBitmap(gamelogo, (screenWidth-gamelogo.getWidth())>>1,
						(screenHeight/2 - gamelogo.getHeight())>>1, null);

				g.drawBitmap(thumbLogo, (screenWidth-thumbLogo.getWidth())>>1, 
						gamelogo.getHeight()
								+ ((screenHeight - thumbLogo.getHeight())>>1
											), null);
				// The prompt image is stretched across the full width of the bottom edge, where
				// the yes and no corners of onTouchEvent lie.
				g.drawBitmap(soundask, new Rect(0, 0, soundask.getWidth(),
						soundask.getHeight()), new Rect(0, screenHeight
						- soundask.getHeight(), screenWidth, screenHeight), null);
				// Makes the animation start from row 0 whenever it begins.
				index = 0;
			} else if (showLogoEffect) {
				try {
					// Pacing happens on the drawing thread: a row's pause is slept before index
					// advances, so row 0's 500 ms comes first and row 1 is the first row drawn.
					Thread.sleep(logoInfo[index][6]);
					if (index == 0) {
						// The clip starts once, together with the first animation frame.
						playSound();
					}
					index++;
					
					if (lastTime == 0) {
						lastTime = System.currentTimeMillis();
					} else {
						long waitTime = System.currentTimeMillis() - lastTime;

						// Keeps at least sleeptime between frames: if 20 ms have passed since the
						// last one, it sleeps another 30.
						if (waitTime < sleeptime) {
							Thread.sleep(sleeptime - waitTime);
						}
						lastTime = System.currentTimeMillis();
					}

					// After the last row's 1000 ms pause, index reaches the row count, so the
					// splash frees its resources, finishes the activity and returns without
					// drawing.
					if (index >= logoInfo.length) {

						showLogoEffect = false;
						release();
						_gp.finish();
						return;
					}

				} catch (Exception e) {
				}
				
				g.drawColor(0);
				drawLogo(g);
			}else{
				g.drawColor(0);
			}
		}
		// Copies the buffer to the view through _mx, then asks for the next frame at once.
		canvas.drawBitmap(_bmpBuff, _mx, null);
		invalidate();
	}

	public void playSound() {
		if (enableSoundEffect) {
			try {
				if (play != null) {
					play.start();
					Thread.yield();
				}
			} catch (Exception e) {

			}
		}
	}

	// 释放资源
	public void release() {
		// Called just before the activity finishes; drawing after this would find these fields
		// null.
		gamelogo = null;
		soundask = null;
		m_imgStar = null;
		bg = null;

		for (int i = 0; i < logo.length; i++) {
			logo[i] = null;
		}
		logo = null;
		transImg1 = null;
		transImg2 = null;
		m_imgCmccIcon = null;
		if (play != null) {
			try {
				play.stop();
				play.release();
				play = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Draws one row: the background centred, then up to three images, each centred in a
	 * wheelWidth-wide column starting at start + 70 * slot.
	 */
	private void drawLogo(Canvas g) {

		// Clamps index so that a frame after the last row redraws that row instead of reading past
		// the table.
		if (index > (logoInfo.length - 1)) {
			index = logoInfo.length - 1;
		}

		int start = ((screenWidth-bg.getWidth())>>1) + padding_left;

		g.drawBitmap(bg, (screenWidth-bg.getWidth())>>1, (screenHeight - bg.getHeight())>>1, null);

		for (int i = 0; i < 3; i++) {
			// An image number of -1 leaves the slot empty.
			if (logoInfo[index][i * 2] == -1) {
				continue;
			}

			int posIndex = i;
			// Images 3 and 4 are pinned to the first and third columns, whichever pair they appear
			// in.
			if (logoInfo[index][i * 2] == 3) {
				posIndex = 0;
			} else if (logoInfo[index][i * 2] == 4) {
				posIndex = 2;
			}

			// Image 5 is placed by its offset value, not by its slot: 22 draws transImg1 in the
			// first column, 19 draws logo[5] in the second at a fixed height, -4 draws transImg2
			// in the third, and any other offset, such as 0, draws nothing.
			if (logoInfo[index][i * 2] == 5) {
				if (logoInfo[index][i * 2 + 1] == heioff1[0]) {
					g.drawBitmap(transImg1,
							start + (wheelWidth - transImg1.getWidth()) / 2,
							(int) (hei5 * _scaleY) + m_iRollPicRange, null);
				} else {
					if (logoInfo[index][i * 2 + 1] == heioff1[1]) {
						g.drawBitmap(logo[logoInfo[index][i * 2]], start + itemWidth
								+ itemPadding
								+ (wheelWidth - logo[logoInfo[index][i * 2]]
										.getWidth()) / 2, (int) (100 * _scaleY) + m_iRollerRange, null);
					} else if (logoInfo[index][i * 2 + 1] == heioff1[2]) {
						g.drawBitmap(transImg2, start + itemWidth * 2
								+ itemPadding * 2 + 5
								+ (wheelWidth - transImg2.getWidth()) / 2,
								(int) (hei5 * _scaleY) + m_iRollPicRange, null);
					}
				}
			} else {
				// Example in landscape: image 2 in slot 1 with offset 20 lands at x = start + 70
				// plus centring, and y = 20 + 66 + 66 = 152.
				g.drawBitmap(logo[logoInfo[index][i * 2]], start
						+ (itemWidth + itemPadding) * posIndex
						+ (wheelWidth - logo[logoInfo[index][i * 2]].getWidth())
						/ 2, logoInfo[index][i * 2 + 1]
						+ (int) (100 * _scaleY) + m_iRollerRange, null);
			}
		}
	}

	private void drawImage(int x, int y, int xx, int yy, Canvas g) {
		int w = m_imgStar.getWidth() >> 1;
		int h = m_imgStar.getHeight();
		g.clipRect(x, y, w, h);
		g.drawBitmap(m_imgStar, x - xx, y - yy, null);
		
		g.clipRect(0, 0, screenWidth, screenHeight);
	}
	
	/**
	 * The hosting activity, cast from the constructor's context and finished when the animation
	 * ends.
	 */
	private GPlus _gp;
	private Context _context;
	 /**
     * 启动线程
     */
    public void start()
    {
        // The constructor calls this, so repaint requests begin as soon as the view is built.
        Thread m_thread = new Thread(this);
        m_thread.start();
    }
    
    /**
     * Ends the repaint loop; set on the first prompt-phase touch or by pressNo.
     */
    boolean isExit = false;
	      
    /**
     * Requests a redraw every 100 ms; postInvalidate is the call meant for use off the UI thread.
     */
    public void run() {
		while (!isExit) {
			try {
				this.postInvalidate();
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}

/*
 * Runs a splash screen in three phases, all driven by onDraw, which calls invalidate every frame
 * to keep redrawing. A game logo shows for 31 frames, then a sound prompt waits for a touch in a
 * bottom corner, then a logo animation plays row by row from logoInfo with sleeps on the UI
 * thread. When the last row is done, bitmaps and the media player are freed and director.enter()
 * hands over to the game. Assets load lazily on the first draw, and the phase flags and the sound
 * choice are static, with the choice copied into SoundManager.soundOn.
 */
package com.quadetia.engine.android.modules.gplus;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;

import com.quadetia.engine.android.Director;
import com.quadetia.engine.android.GameUtils;
import com.quadetia.engine.android.SoundManager;

public class GPlusCanvas extends View {

	public static final boolean bOPENBROWSER = false;

	/**
	 * Static; true while the sound prompt is showing or pending, false once a choice is made.
	 */
	public static boolean m_bSoundAsk;

	private Director director = null;

	/**
	 * 2 is the only id initSound turns into a player.
	 */
	private int m_iSoundID = 2;

	private int screenWidth = 0;
	private int screenHeight = 0;

	/** 是否已完成初始化工作 */
	private boolean mInit = false;

	private Bitmap gamelogo;

	private Bitmap soundask;

	/** 是否已启动音效 */
	public static boolean enableSoundEffect = false;

	/** 是否显示最初效果 */
	private static boolean showLogoEffect = false;
	
	/** 显示GamePlus游戏自己的广告 */
	private static boolean showGameLogo = false;

	/** 是否已展现CMCC LOGO */
	public static boolean m_bInSplash = true;

	/** 是否已弹出浏览器 */
	public static boolean isOpenBrowser = false;

	/**
	 * Static row pointer into logoInfo; reset to 0 while the prompt shows and advanced once per
	 * animation frame.
	 */
	private static int index = 0;

	/**
	 * Default per-row pause in milliseconds and also the minimum gap onDraw keeps between
	 * animation frames.
	 */
	private static int sleeptime = 50;
	
    private int m_iStar;
    private int m_iCmccLogoX;
    private int m_iCmccLogoY;
    
    private int m_iStarRange;
    private int m_iRollerRange;
    private int m_iRollPicRange;
    private Bitmap m_imgStar;
    private Bitmap m_imgCmccIcon;
    private boolean m_bLargeScreen;
    private boolean touched = false;
    
    /**
     * Counts logo-phase frames; the phase ends on the frame where the count passes 30, so the logo
     * is drawn 31 times.
     */
    private int showGameLogoFrames = 0;
    
    private static final int MAX_SHOWGAMELOGOFRAMES = 30;

	private MediaPlayer play;
	
	
	long lastTime = 0;
	
	/**
	 * Vertical offsets for images 0 to 4, added to the row's y in drawLogo to make each column
	 * bounce.
	 */
	int[] heioff0 = new int[]{
	        20,//0
            18,//1
            9,//2
            1,//3
            -5,//4
            -4,//5
            0
	};

	int[] heioff2 = new int[]{
	        20,//0
	        16,
	        6,//2
	        -10,//3
	        -14,//4
	};
	
	/**
	 * For image 5 these values are keys, not offsets: drawLogo matches the first three to choose
	 * which picture and column to draw.
	 */
	int[] heioff1 = new int[]{
	        22,
	        19,
	        -4,
	        0,
	};
	int hei5 = 72;
	
	/** 每帧: 三组 {图片序号, 高度偏移}, 然后是停顿毫秒数 */
	int[][] logoInfo = new int[][] {
		    {2, heioff0[6], 0, heioff0[6], 1, heioff0[6], 500},
			{2, heioff0[2], 0, heioff0[2], 1, heioff0[2], sleeptime},
			{2, heioff0[1], 0, heioff0[1], 1, heioff0[1], sleeptime},
			{2, heioff0[0], 0, heioff0[0], 1, heioff0[0], sleeptime, 2},

			{-1, heioff1[0], -1, heioff1[0], -1, heioff1[0], sleeptime},
			{-1, heioff1[0], 5, heioff1[0], -1, heioff1[0], sleeptime},
			{-1, heioff1[0], 5, heioff1[1], -1, heioff1[0], sleeptime},
			{-1, heioff1[0], 5, heioff1[2], -1, heioff1[0], sleeptime},
			{-1, heioff1[0], 5, heioff1[3], -1, heioff1[0], sleeptime},
			{-1, heioff1[0], 5, heioff1[0], -1, heioff1[0], sleeptime},
			{-1, heioff1[0], 5, heioff1[1], 5, heioff1[0], sleeptime, 1},
			{-1, heioff1[0], 5, heioff1[2], 5, heioff1[1], sleeptime},
			{5, heioff1[0], 5, heioff1[3], 5, heioff1[2], sleeptime},
			{5, heioff1[1], 5, heioff1[0], 5, heioff1[3], sleeptime},
			{5, heioff1[2], 5, heioff1[1], 5, heioff1[0], sleeptime},
			{5, heioff1[3], 5, heioff1[2], 5, heioff1[1], sleeptime},
			{5, heioff1[0], 5, heioff1[3], 5, heioff1[2], sleeptime},
			{5, heioff1[1], 5, heioff1[0], 5, heioff1[3], sleeptime},
			{5, heioff1[2], 2, heioff0[0], 5, heioff1[0], sleeptime},
			{5, heioff1[3], 2, heioff0[1], 5, heioff1[1], sleeptime},
			{5, heioff1[0], 2, heioff0[2], 5, heioff1[2], sleeptime},
			{5, heioff1[1], 2, heioff0[3], 5, heioff1[3], sleeptime},
			{5, heioff1[2], 2, heioff0[4], 5, heioff1[0], sleeptime},
			{5, heioff1[3], 2, heioff0[5], 5, heioff1[1], sleeptime},
			{3, heioff0[0], 2, heioff0[6], 5, heioff1[2], sleeptime},
			{3, heioff0[1], 2, heioff0[6], 5, heioff1[3], sleeptime},
			{3, heioff0[2], 2, heioff0[6], 5, heioff1[0], sleeptime},
			{3, heioff0[3], 2, heioff0[6], 5, heioff1[1], sleeptime},
			{3, heioff0[4], 2, heioff0[6], 5, heioff1[2], sleeptime},
			{3, heioff0[5], 2, heioff0[6], 5, heioff1[3], sleeptime},
			{4, heioff0[0], 2, heioff0[6], 3, heioff0[6], sleeptime},
			{4, heioff0[1], 2, heioff0[6], 3, heioff0[6], sleeptime},
			{4, heioff0[2], 2, heioff0[6], 3, heioff0[6], sleeptime},
			{4, heioff0[6], 2, heioff0[6], 3, heioff0[6], 1000},
	};
	
	/**
	 * Column n starts at start plus 105 times n (itemWidth plus itemPadding), and each image is
	 * centred within wheelWidth.
	 */
	private int padding_left = 16;
	private int itemWidth = 104;
	private int itemPadding = 1;
	private int wheelWidth = 108;
	private int wheelTop = 232;

	private Bitmap bg;

	private Bitmap[] logo;

	private Bitmap transImg1;

	private Bitmap transImg2;

	/**
	 * The context must be the Director, as it is cast here. The star and sound ids are parsed from
	 * fixed strings, giving 4 and 2, and setting the static showGameLogo restarts the logo phase
	 * for each new instance.
	 */
	public GPlusCanvas(Context context) {
		super(context);
		director = (Director) context;
		this.m_bInSplash = true;
		this.m_bSoundAsk = true;
		
        // 获得初始星级
        String sStar = "4";
        m_iStar = sStar != null ? Integer.parseInt(sStar.trim()) : -1;
        
        // 获得是否开启声音控制
        String sSound = "2";
        this.m_iSoundID = sSound == null ? this.m_iSoundID : Integer.parseInt(sSound.trim());
        
        this.m_bLargeScreen = true;
        
        this.mInit = false;
        this.showGameLogo = true;
	}

	/**
	 * Portrait picks the narrow sound prompt and larger roller offsets, 300 and 290 against 100
	 * and 100; an exception stops loading at that point and is only printed.
	 */
	private void init() {

		try {
	            int orientation = director.getResources().getConfiguration().orientation;
			    this.m_imgStar = GameUtils.getBitmap(director, "gplus/star.png");
			    gamelogo = GameUtils.getBitmap(director, "gplus/gameLogo.png");
	            if ( orientation == Configuration.ORIENTATION_PORTRAIT ){
	                 soundask = GameUtils.getBitmap(director, "gplus/soundAsk_normal.png");
	            } else {
	                 soundask = GameUtils.getBitmap(director, "gplus/soundAsk.png");	                
	            }
			    logo = new Bitmap[6];
	
			    for (int i = 0; i < logo.length; i++) {
	
				    logo[i] = GameUtils.getBitmap(director, "gplus/logo" + i + ".png");
			    }
	
			    bg = GameUtils.getBitmap(director, "gplus/bg.png"); 
			    transImg1 =   GameUtils.getBitmap(director, "gplus/logo51.png");
			    transImg2 =   GameUtils.getBitmap(director, "gplus/logo52.png");
	            if ( orientation == Configuration.ORIENTATION_PORTRAIT ){
	                this.m_iRollerRange = 300;
	                this.m_iRollPicRange = 290;
	            } else {
	                this.m_iRollerRange = 100;
	                this.m_iRollPicRange = 100;
	            }
		        this.m_iCmccLogoX = (screenWidth - (m_iStarRange + m_imgStar.getWidth()/2)*5 - logo[2].getWidth() - m_iStarRange)>>1;
		        this.m_iCmccLogoY = screenHeight >> 1;
		        this.m_iStarRange = 2;
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the player only while the prompt is pending on a large screen with sound id 2; the
	 * asset descriptor is closed right after setDataSource, prepare runs synchronously, and
	 * failures are swallowed, leaving play unprepared or null.
	 */
	private void initSound() {
		if ( m_bSoundAsk ) {
            boolean bVideo = this.m_bLargeScreen;
			try {
				if (bVideo) {
					switch (m_iSoundID) {
					case 2:
						play = new MediaPlayer();
						AssetFileDescriptor assetFileDescriptor = null;
						assetFileDescriptor = director.getAssets().openFd("gplus/sound.mp3");
						try {
							play.setDataSource(assetFileDescriptor.getFileDescriptor(),
									assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
						} finally {
							assetFileDescriptor.close();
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
	 * Only the bottom 100-pixel corners of the sound prompt react. Left turns sound on and right
	 * turns it off, and both start the animation. After the first choice, every touch returns
	 * false. Other touches are consumed.
	 */
	public boolean onTouchEvent(MotionEvent event) {
	    if ( touched ) {
	        return false;
	    }
	    // During the logo phase touches are consumed but ignored.
	    if ( m_bSoundAsk && !showGameLogo ) {
	        float x = event.getX();
	        float y = event.getY();
	        if ( x < 100 && y > screenHeight-100 ) {
	            enableSoundEffect = true;
	            showLogoEffect = true;
	            m_bSoundAsk = false;
	            // The choice is copied into SoundManager so later game sound follows it.
	            SoundManager.soundOn = enableSoundEffect;
	            this.touched = true;
	        } else if ( x > screenWidth-100 && y > screenHeight-100 ) {
	            enableSoundEffect = false;
	            showLogoEffect = true;
	            m_bSoundAsk = false;
	            SoundManager.soundOn = enableSoundEffect;
	            this.touched = true;
	        }
	    }

		return true;
	}

	protected void onDraw(Canvas g) {
	    
	    // Assets load on the first draw instead of in the constructor.
	    if ( !mInit ) {
	    	init();
			initSound();
			mInit = true;
		}
	    
		// Screen size is refreshed from director on every frame, and both drawing and the touch
		// zones use these values.
		screenWidth = director.getWidth();
		screenHeight = director.getHeight();


		if ( showGameLogo ) {
			g.drawColor(0);
			// Centred horizontally and within the top half: a 480x800 screen with a 200x100 logo
			// gives x 140 and y 150.
			g.drawBitmap(gamelogo, (screenWidth - gamelogo.getWidth()) >> 1,
					(screenHeight / 2 - gamelogo.getHeight()) >> 1, null);
			
	        showGameLogoFrames++;
	        
	        if ( showGameLogoFrames > MAX_SHOWGAMELOGOFRAMES ) {
	            m_bSoundAsk = true;
	            showGameLogo = false;
	        }
		} else if ( m_bSoundAsk ) {
		    
            g.drawBitmap(gamelogo, (screenWidth - gamelogo.getWidth()) >> 1,
                    (screenHeight / 2 - gamelogo.getHeight()) >> 1, null);
	        // Stretched to full width and pinned to the bottom, under the 100-pixel corner zones
	        // tested in onTouchEvent.
	        g.drawBitmap(soundask, new Rect(0,0,soundask.getWidth(),soundask.getHeight()), 
	                new Rect(0, screenHeight-soundask.getHeight(),screenWidth, screenHeight), null);
	        index = 0;

		} else if ( showLogoEffect ) {
		    
		    try {
		    	// Sleeps on the UI thread for the current row's pause before advancing; sound
		    	// starts on the first animation frame.
		    	Thread.sleep(logoInfo[index][6]);
		    	
				if (index == 0) {
					playSound();
				}
				index++;
				
				if ( lastTime == 0 ) {
				    lastTime = System.currentTimeMillis();
				} else {
				    // Keeps at least sleeptime between frames: if 20 ms passed since lastTime, it
				    // sleeps 30 more.
				    long waitTime = System.currentTimeMillis() - lastTime;
				    if ( waitTime < sleeptime ) {
		                Thread.sleep(sleeptime-waitTime);
				    }
	                lastTime = System.currentTimeMillis();
				}
		
				
				// With 34 rows, the frame that advances index to 34 frees resources, calls
				// director.enter() and returns without drawing or invalidating again.
				if (index >= logoInfo.length) {
					showLogoEffect = false;
					release();
					director.enter();
					return;
				}
		    } catch ( Exception e ) {
		    	
		    }
		    g.drawColor(0);
			drawLogo(g);
		} else {
			g.drawColor(0);
		}
		// Requesting the next draw at once keeps every phase animating without a timer.
		invalidate();
			
			
	}

	/**
	 * Starts playback only when sound was chosen and a player exists; errors are ignored.
	 */
	public void playSound() {
		if ( enableSoundEffect ) {
			try {
				if ( play != null ) {
					play.start();
					Thread.yield();
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Drops the bitmap references and stops and releases the player; onDraw returns right after
	 * calling it, so no frame draws with the cleared images.
	 */
	public void release() {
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

	private void drawLogo(Canvas g) {

		if (index > logoInfo.length - 1) {
			index = logoInfo.length - 1;
		}

		// Shift binds looser than minus, so this is the background's left edge plus padding_left:
		// a 480-wide screen and a 360-wide bg give 60 + 16 = 76.
		int start = (screenWidth - bg.getWidth() >> 1) + padding_left;
		g.drawBitmap(bg, (screenWidth - bg.getWidth()) >> 1, (screenHeight - bg.getHeight()) >> 1, null );
		for (int i = 0; i < 3; i++) {
			// -1 leaves the slot empty; images 3 and 4 draw in the first and third columns, other
			// images in the slot's own column.
			if (logoInfo[index][i*2] == -1) {
				continue;
			}
			int posIndex = i;
			if (logoInfo[index][i*2] == 3) {
				posIndex = 0;
			} else if (logoInfo[index][i*2] == 4) {
				posIndex = 2;
			}

			if (logoInfo[index][i*2] == 5) {

				// The key picks a fixed picture and column whatever the slot; heioff1[3] or any
				// other value draws nothing.
				if (logoInfo[index][i*2+1] == heioff1[0]) {

					g.drawBitmap(transImg1,start + (wheelWidth - transImg1.getWidth()) / 2,
							m_iRollPicRange + 72 + 1, null);
				} else if (logoInfo[index][i*2+1] == heioff1[1]) {

					g.drawBitmap(logo[logoInfo[index][i*2]], start + itemWidth + itemPadding
									+ (wheelWidth - logo[logoInfo[index][i*2]].getWidth())
											/ 2, m_iRollerRange + 100, null);
				} else if (logoInfo[index][i*2+1] == heioff1[2]) {

					g.drawBitmap(transImg2, start + itemWidth * 2 + itemPadding
							* 2 + 5
							+ (wheelWidth - transImg2.getWidth()) / 2,
							m_iRollPicRange + 72, null);
				}

			} else {


				// With start 76, column 2 lands at 76 + 210 plus centring; y is the offset plus
				// 100 plus m_iRollerRange, so offset 20 in portrait gives 420.
				g.drawBitmap(logo[logoInfo[index][i*2]], start
						+ (itemWidth + itemPadding) * posIndex
						+ (wheelWidth - logo[logoInfo[index][i*2]].getWidth()) / 2,
						logoInfo[index][i*2+1] + 100 + m_iRollerRange, null);
			}
		}

	}

	/**
	 * clipRect takes left, top, right and bottom, so this clip ends at the star's half width and
	 * full height, and the star is drawn shifted by (xx, yy) to place the wanted part inside it.
	 */
	private void drawImage(int x, int y, int xx, int yy, Canvas g) {
		int w = m_imgStar.getWidth() >> 1;
		int h = m_imgStar.getHeight();
		g.clipRect(x, y, w, h);
		g.drawBitmap(m_imgStar, x - xx, y - yy, null);
		g.clipRect(0, 0, screenWidth, screenHeight);
	}

}

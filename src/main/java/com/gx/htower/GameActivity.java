/*
 * Runs the game on AndEngine: it builds a fixed 960x540 camera and engine, loads every texture
 * region and font into name-keyed maps that scenes fetch through getTextures and getFonts, and
 * creates the GameScene at a level picked from saved progress and payment status. It keeps the
 * step count and timer that scenes advance and that saveGame persists through PrefsManager.
 * Payment is started through the Fee library, and an isPay result delivered to onActivityResult is
 * stored as a preferences flag that isPaid reads. Key presses are routed by the static screenIdx
 * and towerIdx to GameScene and MenuScene, so whatever opens or closes an overlay must keep
 * screenIdx in step.
 */
package com.gx.htower;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.core.Debug;
import com.core.testHttpConn;
import com.egame.tvfee.Fee;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.util.FPSLogger;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.ui.activity.LayoutGameActivity;

public class GameActivity extends LayoutGameActivity {
	/**
	 * Camera size in world units; sprite positions use this 960x540 space.
	 */
	static final float SCREEN_HEIGHT = 540.0F;
	static final float SCREEN_WIDTH = 960.0F;
	public GameScene gScene;
	/**
	 * Fonts by name: normal, good and good-small.
	 */
	private final Map<String, Font> fonts = new HashMap<String, Font>();
	/**
	 * Regions keyed by asset base name, plus backgroundTexture for the background JPG; a name that
	 * was never added returns null.
	 */
	private final Map<String, TextureRegion> textures = new HashMap<String, TextureRegion>();
	
	// set gfx directory according your resource directory
	public String gfxDirectory = "960x540";
	
	// privates
	private float secondsElapsed;
	/**
	 * Step count and elapsed seconds for the current level, zeroed by onReset and passed to
	 * saveGame.
	 */
	private int steps = 0;
	private Camera camera;
	private ScreenAdvertisement mAdvertisement;
	private PrefsManager prefsManager;
	private testHttpConn test;
	
	/**
	 * Which screen key presses target: 1 is play, 2 is about, 3 is help, 4 follows the 0 and 9
	 * keys, and 5 also starts the next level on MENU; being static, it outlives any one activity
	 * instance.
	 */
	public static int screenIdx;
	/**
	 * Selected tower: 1, 2 or 3 for left, centre and right; -1 selects none.
	 */
	public static int towerIdx;

	/**
	 * Statics keep their values across activity instances in one process, so each new instance
	 * resets them to the play screen and no tower.
	 */
	public GameActivity() {
		super();
		GameActivity.setScreenIdx(1);
		GameActivity.setTowerIdx(-1);
	}
	
	/**
	 * Load the engine.
	 */
	public Engine onLoadEngine() {
		// Created here so it exists before onLoadScene reads saved levels.
		prefsManager = new PrefsManager(getSharedPreferences(PrefsManager.PREFS_NAME, 0));
		camera = new Camera(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		final Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Full screen and landscape; the ratio passed is the display's own, so the surface fills
		// the display and the 960x540 camera is scaled to it.
		return new Engine(new EngineOptions(true, EngineOptions.ScreenOrientation.LANDSCAPE, new RatioResolutionPolicy(display.getWidth(), display.getHeight()), camera));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent pdata) {
		super.onActivityResult(requestCode, resultCode, pdata);
		// Any request code is treated as a payment result; with no data intent, neither toast is
		// shown.
		if(pdata != null){
			// A missing isPay extra counts as failure; only success persists the paid flag.
			boolean isPay = pdata.getBooleanExtra("isPay", false);
			if (isPay) {
				logPaidstatus();
				Toast.makeText(this, "付费成功", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(this, "付费失败", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	protected int getLayoutID() {
		return R.layout.main;
	}
	 
	/**
	 * Hands fixed game, product, price and source strings to Fee.pay; the price is passed as text.
	 */
	public void payGame(){
		final String gameId = "YOUR_GAME_ID";
		final String gameName = "狂飙汉诺塔";
 
		String pxId = "YOUR_TOOL_ID";
		String price = "3";

		String pxDesc = "激活游戏";
		final String comeFrom = "YOUR_CP_CODE";

		Fee.pay(this, gameId, gameName, pxId, price, comeFrom, pxDesc);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private SharedPreferences aprefs;
	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// isPaid and logPaidstatus use this field, so it must be set before onLoadScene calls
		// isPaid.
		aprefs = getBaseContext().getSharedPreferences("com.gx.htoweriTV", 0);
	}
	
	protected int getRenderSurfaceViewID() {
		return R.id.game_rendersurfaceview;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// No scene exists before onLoadScene; the cast requires the engine scene to be the
		// GameScene that onLoadScene returns.
		if (this.getEngine().getScene() != null) {
			((GameScene) this.getEngine().getScene()).onResume();
		}
	}

	/**
	 * Load all the resources.
	 */
	public void onLoadResources() {
		
		// menu
		addTexture("menu_bg", new Texture(1024, 1024,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA));
		// Each addTexture call loads gfx/960x540/<name>.png into its own texture at the origin, so
		// each texture must be at least as large as its image.
		addTexture("pause", new Texture(128, 128,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA));
		addTexture("aboutinfo", new Texture(128, 128,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA));
		addTexture("helpinfo", new Texture(128, 128,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA));
		addTexture("moregames", new Texture(128, 128,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA));
		
		// about
		addTexture("aboutcnt", new Texture(1024, 1024,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA));
		
		addTexture("text_totalsteps", new Texture(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA));
		
		addTexture("text_steps", new Texture(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA));

		addTexture("text_times", new Texture(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA));
		
		addTexture("text_totaltimes", new Texture(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA));
		
		addTexture("text_newrecord", new Texture(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA));

		// levels
		addTexture("levels_bg", new Texture(128, 128,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA));
		addTexture("levels_bg_locked", new Texture(128, 128,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA));
		
		addTexture("text_levels", new Texture(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA));
		
		// help
		addTexture("text_replay", new Texture(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA));
		addTexture("text_help", new Texture(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA));
		addTexture("text_pause", new Texture(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA));
		addTexture("text_next", new Texture(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA));
		addTexture("text_back", new Texture(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA));
		addTexture("help", new Texture(1024, 1024,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA));
		
		// bgr
		final Texture backgroundTexture = new Texture(1024, 1024,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The background is a JPG, so it bypasses addTexture, and its texture is loaded with the
		// font textures at the end.
		textures.put("backgroundTexture", TextureRegionFactory
				.createFromAsset(backgroundTexture, this, "gfx/"
						+ gfxDirectory + "/back.jpg", 0, 0));

		// normal font
		final Texture fontTexture = new Texture(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final Typeface normalTypeFace = Typeface.create(Typeface.DEFAULT,
				Typeface.BOLD);
		// Bold default face at size 48, antialiased, black.
		fonts.put("normal", new Font(fontTexture, normalTypeFace, 48, true,
				Color.BLACK));

		// default ttf font
		final Texture goodFontTexture = new Texture(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final Typeface goodTypeFace = Typeface.createFromAsset(
				this.getAssets(), "fonts/font.ttf");
		// The same TTF asset is built at 60 and, below, at 24 as two separate fonts, each with its
		// own texture.
		final Font goodFont = new ShadowFont(goodFontTexture, goodTypeFace, 60,
				true, Color.WHITE);
		fonts.put("good", goodFont);
		
		final Texture goodSmallFontTexture = new Texture(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final Typeface goodSmallTypeFace = Typeface.createFromAsset(
				this.getAssets(), "fonts/font.ttf");
		final Font goodSmallFont = new ShadowFont(goodSmallFontTexture, goodSmallTypeFace, 24,
				true, Color.WHITE);
		fonts.put("good-small", goodSmallFont);

		// disks
		for (int i = 1; i <= 10; i++) {
			// Regions disk_1 to disk_10, each in a 1024x256 texture.
			addTexture("disk_" + i, new Texture(1024, 256,
					TextureOptions.BILINEAR_PREMULTIPLYALPHA));
		}
		
		// levels
		for (int i = 1; i <= 8; i++) {
			// Regions levels_1 to levels_8.
			addTexture("levels_" + i, new Texture(128, 128,
					TextureOptions.BILINEAR_PREMULTIPLYALPHA));
		}
		
		// load all textures and fonts
		mEngine.getTextureManager().loadTexture(backgroundTexture);
		mEngine.getTextureManager().loadTexture(fontTexture);
		mEngine.getTextureManager().loadTexture(goodFontTexture);
		mEngine.getTextureManager().loadTexture(goodSmallFontTexture);	
		mEngine.getFontManager().loadFont(fonts.get("normal"));
		mEngine.getFontManager().loadFont(fonts.get("good"));
		mEngine.getFontManager().loadFont(fonts.get("good-small"));
	}
	
	private void addTexture(String name, Texture texture) {
		// The region is cut at the texture origin and the texture is loaded at once, so mEngine
		// must already exist.
		textures.put(name, TextureRegionFactory.createFromAsset(texture, this,
						"gfx/" + gfxDirectory + "/" + name + ".png", 0, 0));
		mEngine.getTextureManager().loadTexture(texture);
	}

	/**
	 * Load the scene.
	 */
	public Scene onLoadScene() {
		
		// Starts on the play screen, whatever screen index was set before.
		GameActivity.setScreenIdx(1);
		
		// enable framerate logging
		mEngine.registerUpdateHandler(new FPSLogger());
		// The keys of the saved map are finished levels. An empty save starts level 3. Otherwise
		// play starts at the highest saved level plus one, capped at 10, and capped at 4 when
		// unpaid: saves {3, 4, 5} give 6, or 4 if unpaid; saves {10} give 10.
		Set<Integer> keySet = prefsManager.load().keySet();
		
		if(keySet.size() == 0) {
			gScene = new GameScene(1,this, 3);
			return gScene;
		}else {
			Integer lastLevel = Collections.max(keySet);
			Integer nextLevel = Math.min(lastLevel + 1, 10);
			if (nextLevel > 4 && isPaid() == false){
				nextLevel = 4;
			}
			
			gScene = new GameScene(1,this, nextLevel);
			return gScene;
		}
	}

	public void onLoadComplete() {
	}

	// resets the step count and timer
	public void onReset() {
		steps = 0; 
		secondsElapsed = 0.0f;
	}

	// remove or comment this method if you don't use ads
	public void showAd() {
	}

	// remove or comment this method if you don't use ads
	public void hideAd() {
	}
	
	public Map<String, TextureRegion> getTextures() {
		return textures;
	}
	
	public Map<String, Font> getFonts() {
		return fonts;
	}
	
	public Camera getCamera() {
		return camera;
	}

	public float addSecondsToTimer(float pSecondsElapsed) {
		// Accumulates frame time and returns the running total in seconds.
		secondsElapsed += pSecondsElapsed;
		return secondsElapsed;
	}
	
	public int addStep() {
		steps++;
		return steps;
	}
	
	public int getSteps() {
		return steps;
	}
	
	public float getSecondsElapsed(){
		return secondsElapsed;
	}

	public boolean saveGame(int currentLevel){
		// Stores the current totals for the level; the result is whatever PrefsManager.save
		// reports.
		return prefsManager.save(currentLevel, secondsElapsed, steps);
	}
	
	public Map<Integer, LevelInfo> loadGame(){
		return prefsManager.load();
	}
	
	public boolean isPaid() {
		// False until the flag has been committed to this preferences file.
		return aprefs.getBoolean("paymentsuccess", false);
	}
	
	public float getActualX(int x960Id) {
		// The resource value is returned unchanged as a float, so it is used directly as a camera
		// coordinate; getActualY works the same way.
		return this.getResources().getInteger(x960Id);
	}
	
	public float getActualY(int y540Id) {
		return this.getResources().getInteger(y540Id);
	}
	
	public void logPaidstatus() {
		// Synchronous write; nothing in this class clears the flag again.
		aprefs.edit().putBoolean("paymentsuccess", true).commit();
	}
	
	public static boolean leftTower() {
		// The three tower checks compare the static towerIdx; while it is -1, all are false.
		return towerIdx == 1;
	}
	
	public static boolean centerTower() {
		return towerIdx == 2;
	}
	
	public static boolean rightTower() {
		return towerIdx == 3;
	}
	
	public static void setScreenIdx(int idx) {
		screenIdx = idx;
	}
	
	public static void setTowerIdx(int idx) {
		towerIdx = idx;
	}
	
	private boolean isLocked(int level) {
		Map<Integer, LevelInfo> levels = this.loadGame();
		// True when the level or the one before it has a save entry, or when it is level 3; with
		// saves {3}, levels 3 and 4 pass and 5 does not.
		return levels.containsKey(level) || levels.containsKey(level -1) || 3 == level;
	}
	
	private void startLevelDPad(int level) {
		// Acts only while the menu shows its level list and the level passes isLocked; otherwise
		// the key is ignored.
		if(GameScene.getMenuScene(gScene).gameState != MenuScene.State.LEVELS || !isLocked(level)) return;
		GameScene.getMenuScene(gScene).closeMenu();
		gScene.startLevel(level);
		// Returns to the play screen so that later keys drive the towers.
		GameActivity.setScreenIdx(1);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Debug.log(keyCode, "gameActivity.onKeyDown(...)Z, p1:");
		Debug.TDlog(keyCode, "gameActivity.onKeyDown(...)Z, p1:", this);
		// the search key is consumed here
		if(keyCode == KeyEvent.KEYCODE_SEARCH)
			return true;
		
		Debug.TDlog(GameActivity.screenIdx, "GameActivity, screenIdx:", this);
		// keys handled below return false
		switch(GameActivity.screenIdx) {
			// Play screen: 0 and 9 open the menu and more with screen 4, 1 to 3 select a tower and
			// let GameScene act on it, and 7 and 8 open about and help.
			case 1:
				switch(keyCode) {
					case KeyEvent.KEYCODE_0:
						GameActivity.setScreenIdx(4);
						GameScene.menu(gScene);
						return false;
					case KeyEvent.KEYCODE_1:
						GameActivity.setTowerIdx(1);
						GameScene.handleDPad(gScene);
						return false;
					case KeyEvent.KEYCODE_2:
						GameActivity.setTowerIdx(2);
						GameScene.handleDPad(gScene);
						return false;
					case KeyEvent.KEYCODE_3:
						GameActivity.setTowerIdx(3);
						GameScene.handleDPad(gScene);
						return false;
					case KeyEvent.KEYCODE_7:
						GameActivity.setScreenIdx(2);
						GameScene.about(gScene);
						return false;
					case KeyEvent.KEYCODE_8:
						GameActivity.setScreenIdx(3);
						GameScene.help(gScene);
						return false;
					case KeyEvent.KEYCODE_9:
						GameActivity.setScreenIdx(4);
						GameScene.more(gScene);
						return false;
				}
				// Any other key on this screen falls through to super.onKeyDown.
				break;
			case 2:
				switch(keyCode) {
					// On screens 2 to 5, back and escape bypass super.onKeyDown, so the base
					// activity does not handle them.
					case KeyEvent.KEYCODE_BACK:
					case KeyEvent.KEYCODE_ESCAPE:
						return false;
					// MENU closes the overlay: it goes back to play and clears the child scene.
					case KeyEvent.KEYCODE_MENU:
						GameActivity.setScreenIdx(1);
						this.getEngine().getScene().clearChildScene();
						return false;
				}
				break;
			case 3:
				switch(keyCode) {
					case KeyEvent.KEYCODE_BACK:
					case KeyEvent.KEYCODE_ESCAPE:
						return false;
					case KeyEvent.KEYCODE_MENU:
						GameActivity.setScreenIdx(1);
						this.getEngine().getScene().clearChildScene();
						return false;
				}
				break;
			// Menu screen: 1 opens the level list, 2 opens help, centre or enter restarts the
			// current level, and 3 to 6 start that level through startLevelDPad.
			case 4:
				switch(keyCode) {
					case KeyEvent.KEYCODE_BACK:
					case KeyEvent.KEYCODE_ESCAPE:
						return false;
					case KeyEvent.KEYCODE_MENU:
						GameActivity.setScreenIdx(1);
						this.getEngine().getScene().clearChildScene();
						return false;
					case KeyEvent.KEYCODE_1:
						MenuScene.levelClicked(GameScene.getMenuScene(gScene));
						return false;
					case KeyEvent.KEYCODE_2:
						MenuScene.helpClicked(GameScene.getMenuScene(gScene));
						return false;
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
						// 本关重置
						MenuScene.restartLevel(GameScene.getMenuScene(gScene));
						return false;
					case KeyEvent.KEYCODE_3:
						startLevelDPad(3);
						return false;
					case KeyEvent.KEYCODE_4:
						startLevelDPad(4);
						return false;
					case KeyEvent.KEYCODE_5:
						startLevelDPad(5);
						return false;
					case KeyEvent.KEYCODE_6:
						startLevelDPad(6);
						return false;
				}
				break;
			case 5:
				switch(keyCode) {
					case KeyEvent.KEYCODE_BACK:
					case KeyEvent.KEYCODE_ESCAPE:
						return false;
					case KeyEvent.KEYCODE_MENU:
						GameActivity.setScreenIdx(1);
						this.getEngine().getScene().clearChildScene();
						// After closing, MENU on this screen also advances to the next level.
						gScene.startNextLevel();
						return false;
				}
				break;
			default:
				break;
		}
		// Keys not matched above, and every key on other screen values, reach the base activity.
		return super.onKeyDown(keyCode, event);
	}
	
}

/*
 * Runs a scene-based game as an Android activity. onCreate derives scale ratios from the display
 * and builds a root layout holding a stage view, unless a pre-enter view is shown first. Each
 * onDraw advances the action manager by the elapsed milliseconds and draws the running scene. It
 * then swaps in any pending next scene, optionally through a bitmap transition, and keeps drawing
 * the departed scene while it still has actions. The back key is resolved through a scene-id map
 * into a scene change, an exit or nothing. Sound, vibration, SharedPreferences storage, a
 * highscore list and opening a browser are wrapped too. Flags read in onCreate, such as the sensor
 * flag and the pre-enter view, must be set before its body runs.
 */
package com.quadetia.engine.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.quadetia.engine.android.events.SensorEventDispatcher;
import com.quadetia.engine.android.events.TouchDispatcher;
import com.quadetia.engine.android.modules.gplus.GPlusCanvas;
import com.quadetia.engine.android.modules.gplus.GPlusExitView;
import com.quadetia.engine.android.util.UIUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class Director extends Activity
  implements IDirector
{
  private static final String TAG = Director.class.getSimpleName();

  /**
   * A backedMap value that makes onBackKeyDown swallow the back key for that scene; the check
   * there compares against the literal -9.
   */
  public static final int BACKKEY_DISABLE = -9;

  /**
   * A backedMap value meaning go back to the previously running scene; onBackKeyDown swaps it for
   * lastSceneId.
   */
  public static final int BACKKEY_LAST = -10;

  public static final String GPLUS_MOREGAME = "http://www.moregames.example";

  private static final String PREFS_ROOT_NAME = "com.quadetia.android";

  /**
   * Assigned in onCreate, so every static prefs_ helper can be used only after onCreate has run.
   */
  private static SharedPreferences prefs;

  /**
   * Design resolution in landscape orientation; the long side is matched against SOURCE_WIDTH and
   * the short side against SOURCE_HEIGHT.
   */
  public static float SOURCE_WIDTH = 854.0F;

  public static float SOURCE_HEIGHT = 480.0F;

  /**
   * Physical-to-design scale factors computed in onCreate; 1.0 until then.
   */
  public static float PHY_WIDTH_RATIO = 1.0F;

  public static float PHY_HEIGHT_RATIO = 1.0F;

  public static boolean DEBUG = false;

  public static boolean SCALE = true;

  public static float fps = 15.0F;

  /**
   * Counters used only by showFPS; accumDt holds milliseconds.
   */
  private int frames;
  private float frameRate;
  private float accumDt;
  private int bgColor;
  /**
   * With recycleSceneWhenExit true, pushScene clears this list, so it holds at most one scene.
   */
  private ArrayList<Scene> scenesStack;
  /**
   * Set by push, pop or replace, and consumed by the next onDraw, which makes it the running
   * scene.
   */
  private Scene nextScene;
  protected Scene runningScene;
  /**
   * Previous scene kept alive and drawn after a switch while the action manager still has actions
   * for it.
   */
  private Scene tailScene;
  /**
   * Scene id that was running before the last switch, or -1 if none; used for the BACKKEY_LAST
   * mapping.
   */
  private int lastSceneId = -1;

  private boolean backPromptEnabled = false;

  protected boolean mypaused;

  protected AssetManager assetManager = null;
  protected RelativeLayout rootView;
  protected View stageView;
  protected boolean stageViewCompatible = false;
  /**
   * Maps a scene id to the back-key target: another scene id, -1 to exit, -9 to ignore, or -10 for
   * the last scene.
   */
  private HashMap<Integer, Integer> backedMap;
  protected int width;
  protected int height;

  private long lastUpdate = -1L;
  private int dt = 0;

  /**
   * Fixed 50-slot stores written through setInt, setShort, setByte and setBoolean; a byte index
   * below 0 or above 49 throws ArrayIndexOutOfBoundsException.
   */
  public int[] ints = new int[50];
  public short[] shorts = new short[50];
  public byte[] bytes = new byte[50];
  public boolean[] booleans = new boolean[50];
  private View preEnterView;
  private View preExitView;
  /**
   * Maps a logical sound index to a resource id; playSound, loadSounds and prepareSounds all index
   * through it, so it must be set first.
   */
  private int[] soundIndexs;
  private boolean finished;
  public SoundManager soundManager;
  protected ActionManager am;
  protected Bitmap runningSceneScreen;
  protected Bitmap nextSceneScreen;
  private boolean isglobalLoading;
  /**
   * When true, onDestroy kills the whole process.
   */
  private boolean isKillMySelf = true;

  protected SensorManager sensorManager;

  protected boolean enableSensorManager = false;
  protected GestureDetector.OnGestureListener gestureListener = null;
  private Scene loadingScene;
  private int[] preloadedSceneIds;
  private AssetManager.LoadingCallback loadingCallback;
  protected Vibrator vibrator;
  protected boolean isVibrator = true;

  private boolean sceneChangeEffect = false;
  private boolean gplus = false;

  Paint fpspaint = new Paint();

  /**
   * Logical index of the looping track to restart in resumeSound; -1 means none.
   */
  private int curLoopMusicIndex = -1;

  public boolean recycleSceneWhenExit = true;

  public boolean exitWhenFirstSceneBackKeyPressed = true;
  
  protected List<Integer> highscores;

  public boolean isSceneChangeEffect()
  {
    return this.sceneChangeEffect;
  }

  public void setSceneChangeEffect(boolean enabled)
  {
    this.sceneChangeEffect = enabled;
  }

  public GestureDetector.OnGestureListener getGestureListener()
  {
    return this.gestureListener;
  }

  public void setGestureListener(GestureDetector.OnGestureListener listener)
  {
    this.gestureListener = listener;
  }

  public boolean isEnableSensorManager()
  {
    return this.enableSensorManager;
  }

  public void setEnableSensorManager(boolean enabled)
  {
    this.enableSensorManager = enabled;
  }

  public boolean isBackPromptEnabled()
  {
    return this.backPromptEnabled;
  }

  public void setBackPromptEnabled(boolean enabled)
  {
    this.backPromptEnabled = enabled;
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    Log.i(TAG, "OnCreate, begin");
    super.onCreate(savedInstanceState);
    // Display size at creation time, in pixels, in whatever orientation the activity starts in.
    this.width = getWindowManager().getDefaultDisplay().getWidth();
    this.height = getWindowManager().getDefaultDisplay().getHeight();
    // Long side over 854 and short side over 480. Example: 1280x720 gives 1280/854 ≈ 1.499 and
    // 720/480 = 1.5.
    PHY_WIDTH_RATIO = Math.max(this.width, this.height) / SOURCE_WIDTH;
    PHY_HEIGHT_RATIO = Math.min(this.width, this.height) / SOURCE_HEIGHT;
    // In portrait the ratios are swapped so each follows its screen axis. Example: 720x1280 gives
    // width ratio 1.5 and height ratio ≈ 1.499.
    if (this.width < this.height)
    {
      float f = PHY_HEIGHT_RATIO;
      PHY_HEIGHT_RATIO = PHY_WIDTH_RATIO;
      PHY_WIDTH_RATIO = f;
    }
    // Android requires window features to be requested before any setContentView, which is why
    // this precedes both enter() and the pre-enter view.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    this.soundManager = SoundManager.init(this);
    this.assetManager = AssetManager.init(this);
    this.scenesStack = new ArrayList(3);
    this.am = ActionManager.sharedManager();
    // Mode 0 is MODE_PRIVATE; the name equals PREFS_ROOT_NAME.
    prefs = getSharedPreferences("com.quadetia.android", 0);

    this.runningScene = null;
    this.nextScene = null;
    this.frames = 0;
    this.mypaused = false;

    // With a pre-enter view, no stage or scene is created here; the game starts only once enter()
    // is called later.
    if (this.preEnterView != null)
      setContentView(this.preEnterView);
    else {
      enter();
    }
    try {
      this.vibrator = ((Vibrator)getSystemService(Context.VIBRATOR_SERVICE));
    } catch (Exception e) {
        e.printStackTrace();
    }
    // onPause and onResume check this same flag before touching sensorManager, so the flag and
    // this lookup go together.
    if(this.enableSensorManager)
    {
      this.sensorManager = ((SensorManager)getSystemService(Context.SENSOR_SERVICE));
    }
    Log.i(TAG, "OnCreate, end");
  }

  protected void onStart()
  {
    Log.i(TAG, "onStart, begin");
    super.onStart();
    Log.i(TAG, "onStart, end");
  }

  protected void onPause()
  {
    Log.i(TAG, "onPause, begin");
    pauseSound();
    super.onPause();
    if(enableSensorManager)
    {
      sensorManager.unregisterListener(SensorEventDispatcher.getInstance(),
        sensorManager.getDefaultSensor(1));
    }
    Log.i(TAG, "OnPause, end");
  }

  protected void onStop()
  {
    Log.i(TAG, "onStop, begin");
    pauseSound();
    super.onStop();
    Log.i(TAG, "onStop, end");
  }

  public void onConfigurationChanged(Configuration newConfig)
  {
    Log.i(TAG, "onConfigurationChanged");
    super.onConfigurationChanged(newConfig);
  }

  protected void onResume()
  {
    Log.i(TAG, "onResume, begin");
    super.onResume();
    resumeSound();
    if (this.enableSensorManager) {
        sensorManager.registerListener(SensorEventDispatcher.getInstance(),
          sensorManager.getDefaultSensor(1), 1);
    }
    Log.i(TAG, "onResume, end");
  }

  protected void onDestroy()
  {
    Log.i(TAG, "onDestroy, begin");
    stopSound();
    super.onDestroy();
    // killProcess on its own pid ends the process, so the closing log line is reached only when
    // the flag is false.
    if(isKillMySelf)
    {
      android.os.Process.killProcess(android.os.Process.myPid());
    }
    Log.i(TAG, "onDestroy, end");
  }

  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);
    // Fullscreen is reapplied because onKeyDown can clear it; looping music stopped on focus loss
    // is restarted from curLoopMusicIndex.
    if (hasFocus){
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      resumeSound();
    }else{
      stopSound();
    }
  }

  public void setFinished()
  {
    this.finished = true;
  }

  public void setSoundIndex(int[] soundIndexs)
  {
    this.soundIndexs = soundIndexs;
  }

  public void prepareSounds(int[] soundIndexs)
  {
    this.soundIndexs = soundIndexs;
    this.soundManager.prepare(this.soundIndexs);
  }

  /**
   * The arguments are positions in soundIndexs, not resource ids. Example: with soundIndexs {R1,
   * R2}, loadSounds(1) loads R2.
   */
  public void loadSounds(int... indexs)
  {
    int len = indexs.length;
    for(int i=0; i<len; i++)
    {
      this.soundManager.loadSound(this.soundIndexs[indexs[i]]);
    }
  }

  public int getWidth()
  {
    return this.width;
  }

  public int getHeight()
  {
    return this.height;
  }

  public Scene getLoadingScene() {
    return this.loadingScene;
  }

  public AssetManager.LoadingCallback getLoadingCallback() {
    return this.loadingCallback;
  }

  public void setLoadingCallback(AssetManager.LoadingCallback loadingCallback) {
    this.loadingCallback = loadingCallback;
  }

  /**
   * Also marks global loading; enter() then runs loadAllScenes and starts on this scene instead of
   * scene 0.
   */
  public void setLoadingScene(Scene loadingScene, int[] preloadedSceneIds) {
    this.loadingScene = loadingScene;
    this.isglobalLoading = true;
    this.preloadedSceneIds = preloadedSceneIds;
  }

  public static void enableDebug()
  {
    DEBUG = true;
  }

  public static void autoScale(boolean scale)
  {
    SCALE = scale;
  }

  public void setBackedMap(HashMap<Integer, Integer> backedMap)
  {
    this.backedMap = backedMap;
  }

  public void setPreEnterView(View view)
  {
    this.preEnterView = view;
  }

  public void setPreExitView(View view)
  {
    this.preExitView = view;
  }

  public void setGplus()
  {
    setPreEnterView(new GPlusCanvas(this));
    setPreExitView(new GPlusExitView(this));
    this.gplus = true;
  }
  /**
   * Creates the stage view, choosing StageView or StageView2 by stageViewCompatible, and picks the
   * start scene. runWithScene only queues it as nextScene, so it becomes visible on the first
   * onDraw.
   */
  public void enter()
  {
    this.rootView = new RelativeLayout(this);
    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    this.rootView.setLayoutParams(layoutParams);
    if (this.stageViewCompatible){
      this.stageView = new StageView(this, this.gestureListener);
    }
    else {
      this.stageView = new StageView2(this, this.gestureListener);
    }

    this.rootView.addView(this.stageView);
    setContentView(this.rootView);

    Scene startScene;
    if (this.loadingScene != null) {
        if (this.preloadedSceneIds != null){
          this.assetManager.preloadedSceneIds = this.preloadedSceneIds;
        }
        this.assetManager.loadAllScenes(this, this.loadingCallback);
        startScene = this.loadingScene;
    }
    else {
        startScene = this.assetManager.getSceneFromStream(this, 0);
    }
    runWithScene(startScene);
  }

  public static void prefs_putByteArray(String key, byte[] value)
  {
    SharedPreferences.Editor editor = prefs.edit();
    // Bytes are stored as a Base64 string because SharedPreferences has no byte-array type; commit
    // writes synchronously.
    String str = Base64.encode(value);
    editor.putString(key, str);
    editor.commit();
  }

  public static byte[] prefs_getByteArray(String key)
  {
    String str = prefs.getString(key, null);
    byte[] value;
    if (str == null)
      value = null;
    else {
      value = Base64.decode(str);
    }
    return value;
  }

  public static void prefs_putInt(String key, int value)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(key, value);
    editor.commit();
  }

  public static int prefs_getInt(String key)
  {
    // Returns -1 when the key is absent, so a stored -1 cannot be told apart from a missing key.
    return prefs.getInt(key, -1);
  }

  public static int prefs_getInt(String key, int defValue)
  {
    return prefs.getInt(key, defValue);
  }

  public static void prefs_putString(String key, String value)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(key, value);
    editor.commit();
  }

  public static String prefs_getString(String key)
  {
    return prefs.getString(key, null);
  }

  public boolean isPortrait()
  {
    return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
  }

  protected void onEnterFrame()
  {
  }

  /**
   * Frame step: compute dt, clear, tick actions, draw running scene, then handle the scene switch,
   * tail scene, finish and FPS in that order. Returning false tells the caller the activity is
   * finishing.
   */
  public boolean onDraw(Canvas canvas)
  {
    long now = System.currentTimeMillis();
    // The first frame keeps dt at 0 because no earlier timestamp exists. Example: frames at 1000
    // ms and 1066 ms give dt = 66.
    if (this.lastUpdate != -1) {
      this.dt = (int)(now - this.lastUpdate);
    }
    this.lastUpdate = now;
    canvas.drawColor(this.bgColor);
    onEnterFrame();

    this.am.tick(this.dt);
    if (this.runningScene != null) {
      this.runningScene.visit(canvas);
    }
    // The switch happens after the old scene has been drawn, so the new scene first appears on the
    // next frame.
    if (this.nextScene != null)
    {
      if (this.sceneChangeEffect && this.runningScene != null) {
        // Screenshots are captured once and reused across frames until the transition reports
        // completion.
        if (this.runningSceneScreen == null) {
          this.runningSceneScreen = this.runningScene.getScreenShot();
        }
        if (this.nextSceneScreen == null) {
          this.nextSceneScreen = this.nextScene.getScreenShot();
        }
        // Transition area is half the design size: 427x240 in landscape, 240x427 in portrait.
        int width = (int)SOURCE_WIDTH / 2;
        int height = (int)SOURCE_HEIGHT / 2;
        if (isPortrait()){
          width = (int)SOURCE_HEIGHT / 2;
          height = (int)SOURCE_WIDTH / 2;
        }

        // On a true result, the switch happens and both bitmaps are recycled and nulled so the
        // next transition captures fresh ones.
        if (UIUtil.transferTwoBitmap(canvas, this.runningSceneScreen, this.nextSceneScreen, width, height, 2, 13, 20.0F))
        {
          setNextScene();

          this.runningSceneScreen.recycle();
          this.nextSceneScreen.recycle();
          this.runningSceneScreen = null;
          this.nextSceneScreen = null;
        }
      }
      else setNextScene();

    }

    if (this.tailScene != null) {
      // The tail scene is drawn over the new scene until its last action ends, and only then gets
      // onExit.
      if (this.am.hasActions(this.tailScene)) {
        this.tailScene.visit(canvas);
      } else {
        this.tailScene.onExit();
        this.tailScene = null;
      }
    }
    // setFinished only raises the flag; the finish happens here, on the next frame.
    if (this.finished) {
      finish();
      return false;
    }
    if (DEBUG) {
      showFPS(canvas);
    }
    return true;
  }

  public boolean onDrawBackground(Canvas canvas)
  {
    return true;
  }

  /**
   * accumDt is in milliseconds, so the 0.1 threshold passes on any frame with dt ≥ 1. Example: dt
   * = 50 gives 1 / 0.05 = 20 FPS. The memory line shows used heap bytes.
   */
  private void showFPS(Canvas canvas) {
    this.frames += 1;
    this.accumDt += this.dt;
    if (this.accumDt > 0.1D) {
      this.frameRate = (this.frames / (this.accumDt / 1000.0F));
      this.frames = 0;
      this.accumDt = 0F;
    }
    long usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();

    this.fpspaint.setTextSize(14.0F);
    this.fpspaint.setARGB(255, 0, 0, 255);
    canvas.drawText("FPS:" + this.frameRate, 10.0F, 20.0F, this.fpspaint);
    canvas.drawText("Memeory: " + usedMemory, 10.0F, 40.0F, this.fpspaint);
  }

  /**
   * Skips the cleanup in finish() and the exit view, ending the activity directly.
   */
  public void finish(boolean paramBoolean)
  {
    super.finish();
  }

  /**
   * Stops all actions, recycles assets and destroys the stage view. With an exit view it shows
   * that view instead of ending the activity. setContentView must run on the UI thread, hence
   * runOnUiThread.
   */
  public void finish()
  {
    this.am.removeAllActions();
    if (this.assetManager != null)
    {
      this.assetManager.recycle(true);
    }
    if (this.stageView != null)
    {
      if ((this.stageView instanceof StageView))
      {
        ((StageView)this.stageView).onDestroy();
      }
      else if ((this.stageView instanceof StageView2))
      {
        ((StageView2)this.stageView).onDestroy();
      }

    }

    if ((this.preExitView != null) && (this.stageView != null))
    {
      runOnUiThread(new Runnable()
      {
        public void run()
        {
          Director.this.setContentView(Director.this.preExitView);
        }
      });
    }
    else
      super.finish();
  }

  public void runWithScene(Scene scene)
  {
    pushScene(scene);
  }


  /**
   * Always reports the key as handled. With a backedMap, the running scene's entry decides: -9
   * ignores, a modal dialog is closed first, -1 exits, -10 resolves to the last scene, and any
   * other id is loaded. Without a map, the stack is popped.
   */
  public boolean onBackKeyDown(int keyCode, KeyEvent event) {
    if (this.runningScene == null){
      finish(true);
    }
    else
    {
      if (this.backedMap != null)
      {
        if ((this.backedMap.containsKey(this.runningScene.sceneId)) &&
          (this.backedMap.get(this.runningScene.sceneId) == -9)){
          return true;
        }

        if (this.runningScene.getModalScene() != null)
        {
          runningScene().removeModalDialog();
        }
        else if (this.backedMap.containsKey(this.runningScene.sceneId))
        {
          int backId = this.backedMap.get(this.runningScene.sceneId);
          // Subclasses can veto the mapped action by overriding onBackKeyPrepared.
          if (onBackKeyPrepared(backId))
          {
            if (backId == -1) {
                // With the prompt enabled, exit happens only from the dialog's confirm action,
                // still subject to onBeforeExit.
                if (this.backPromptEnabled)
                  UIUtil.displayMakeSureDialog(this,
                    UIUtil.getAndroidResourceId(this, "dialog_quit_title", "string"),
                    UIUtil.getAndroidResourceId(getApplicationContext(), "dialog_quit_ok", "string"),
                    UIUtil.getAndroidResourceId(getApplicationContext(), "dialog_quit_cancel", "string"),
                    UIUtil.getAndroidResourceId(this, "icon", "drawable"),
                    new Runnable() {
                        public void run() {
                            if (Director.this.onBeforeExit()) {
                                Director.this.finish(true);
                            }
                        }
                    }
                    , null);
                else if (onBeforeExit()) {
                  finish(true);
                }
            }
            else if (backId != this.runningScene.sceneId)
            {
              // lastSceneId is -1 when no scene preceded the current one, and the check below then
              // does nothing.
              if (backId == -10)
                backId = this.lastSceneId;
              if (backId >= 0)
              {
                // The current scene is deactivated and its actions dropped before the target is
                // loaded; it becomes tail or exits on the next switch.
                this.runningScene.setActive(false);
                this.am.removeAllActions();

                pushScene(this.assetManager.getSceneFromStream(this, backId));
              }
            }
          }
        }
      }
      else {
        // Popping only makes sense here, because with recycling on the stack holds a single scene.
        if (!this.recycleSceneWhenExit) {
          if (this.runningScene.getModalScene() != null)
          {
            runningScene().removeModalDialog();
          }
          else {
              popScene();
          }
        }
        // runningScene is still the old scene at this point, since popScene only queues nextScene,
        // so this tests the scene the key was pressed in.
        if ((this.exitWhenFirstSceneBackKeyPressed) && 
          (this.runningScene.sceneId == 0))
        {
          setFinished();
        }
      }
    }

    return true;
  }

  public boolean onBackKeyPrepared(int backId)
  {
    return true;
  }

  public boolean onBeforeExit() {
    return true;
  }

  /**
   * Overwrites the top entry; an empty stack makes set(-1) throw IndexOutOfBoundsException.
   */
  public void replaceScene(Scene scene)
  {
    int i = this.scenesStack.size();
    this.scenesStack.set(i - 1, scene);
    this.nextScene = scene;
  }

  /**
   * Removes an earlier occurrence so a scene appears once. Example: without recycling, pushing A
   * onto [A, B] gives [B, A]; with recycling, the stack becomes [A].
   */
  public void pushScene(Scene scene)
  {
    if (this.scenesStack.contains(scene)) {
      this.scenesStack.remove(scene);
    }

    if (this.recycleSceneWhenExit) {
      this.scenesStack.clear();
    }
    this.scenesStack.add(scene);

    this.nextScene = scene;
  }

  /**
   * Throws on an empty stack. When the pop empties it, the backedMap entry for the running scene
   * decides: -1 exits, another id loads that scene, and no entry finishes.
   */
  public void popScene()
  {
    this.scenesStack.remove(this.scenesStack.size() - 1);
    int i = this.scenesStack.size();
    if (i == 0){
      if ((this.backedMap != null) && (this.backedMap.containsKey(this.runningScene.sceneId))){
        int backId = this.backedMap.get(this.runningScene.sceneId);
        if (backId == -1){
          finish(true);
        }
        else if (backId != this.runningScene.sceneId){
          this.runningScene.setActive(false);

          this.am.removeAllActions();
          pushScene(this.assetManager.getSceneFromStream(this, backId));
        }

      }
      else{
        setFinished();
      }
    }
    else{
      this.nextScene = this.scenesStack.get(i - 1);
    }
  }

  public void clearSceneStack()
  {
    this.scenesStack.clear();
  }

  public Scene getSceneFromStream(int sceneId) {
    return this.assetManager.getSceneFromStream(this, sceneId);
  }

  public MovieClip getMovieClipFromStream(int spriteId)
  {
    return this.assetManager.getSGSpriteFromStream(this.runningScene, spriteId);
  }

  /**
   * Clears touch delegates so the old scene stops receiving touches, and forgets the looping track
   * so resumeSound will not restart it.
   */
  protected void setNextScene()
  {
    TouchDispatcher.sharedDispatcher().removeAllDelegates();

    this.curLoopMusicIndex = -1;
    if (this.runningScene != null) {
      // A scene with running actions becomes the tail and gets onExit later in onDraw; otherwise
      // it exits at once.
      if (this.am.hasActions(this.runningScene))
        this.tailScene = this.runningScene;
      else {
        this.runningScene.onExit();
      }

    }

    if (this.runningScene != null)
      this.lastSceneId = this.runningScene.sceneId;
    else {
      this.lastSceneId = -1;
    }

    // nextScene must be non-null here; onEnter is called on it directly.
    this.runningScene = this.nextScene;
    this.nextScene = null;

    this.runningScene.onEnter();
  }

  public Scene runningScene()
  {
    return this.runningScene;
  }

  public void pause(boolean paused)
  {
    this.mypaused = paused;
  }

  /**
   * Resetting lastUpdate and dt keeps the paused interval from appearing as one large dt on the
   * next frame.
   */
  public void resume() {
    if (this.mypaused) {
      this.lastUpdate = System.currentTimeMillis();
      this.mypaused = false;
      this.dt = 0;
    }
  }

  public DisplayObject getTaggedObject(int tag)
  {
    return this.runningScene != null ? this.runningScene.getTaggedObject(tag) : null;
  }

  /**
   * index indexes soundIndexs; a looping sound is remembered so resumeSound can restart it.
   */
  public void playSound(int index, boolean loop)
  {
    int resid = this.soundIndexs[index];
    this.soundManager.playSound(resid, loop);
    if (loop)
      this.curLoopMusicIndex = index;
  }

  public void playSoundEffectFromResouce(int resId)
  {
    this.soundManager.playSound(resId, false);
  }

  /**
   * The argument is ignored; every sound is stopped.
   */
  public void stopSound(int paramInt) {
    stopSound();
  }

  public void stopSound() {
    this.soundManager.stopSound();
  }

  public void resumeSound() {
    if (this.curLoopMusicIndex != -1)
      playSound(this.curLoopMusicIndex, true);
  }

  /**
   * Stops rather than pauses, so playback restarts from the beginning when resumeSound replays the
   * remembered loop.
   */
  public void pauseSound()
  {
    this.soundManager.stopSound();
  }

  public void stopVibrator()
  {
    if (this.vibrator != null)
      this.vibrator.cancel();
  }

  /**
   * Only blocks later vibrate calls; a vibration already running continues until stopVibrator.
   */
  public void pauseVibrator()
  {
    this.isVibrator = false;
  }

  public void resumeVibrator() {
    this.isVibrator = true;
  }

  /**
   * repeat follows the Vibrator API: -1 plays the pattern once, otherwise it is the index in
   * pattern to repeat from.
   */
  public void vibrate(long[] pattern, int repeat)
  {
    if ((this.isVibrator) && (this.vibrator != null))
      try
      {
        this.vibrator.vibrate(pattern, repeat);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
  }

  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
  {
    return false;
  }

  public void recycleSceneWhenExit(boolean recycle)
  {
    this.recycleSceneWhenExit = recycle;
  }


  /**
   * Loads keys score_0 to score_(size-1); missing keys become 0, so a new list is all zeros. Must
   * run before submitHighscore.
   */
  protected void enableHighscoreFeature(int size){
    highscores = new ArrayList(size);
    for(int i=0; i<size; i++){
      highscores.add(prefs_getInt("score_"+i, 0));
    }
  }

  /**
   * Appends, sorts descending and cuts back to the original length, then rewrites every slot.
   * Example: [50, 30, 10] plus 40 gives [50, 40, 30, 10], then [50, 40, 30]; a score below all
   * entries leaves the list unchanged.
   */
  protected void submitHighscore(int score){
    int org_size = highscores.size();
    highscores.add(score);
    Collections.sort(highscores, new Comparator<Integer>(){
      public int compare(Integer object1, Integer object2) {
        return object2-object1;
      }
    });
    highscores = highscores.subList(0, org_size);
    
    //Save the sorted highscores.
    for(int i=0; i<org_size; i++){
      prefs_putInt("score_"+i, highscores.get(i));
    }
  }
  
  public void gplus_moreGame()
  {
    // In gplus mode the default page opens without consulting the meta-data.
    if (this.gplus)
    {
      openBrowser("http://www.moregames.example");
    }
    else
    {
      try {
        // GET_META_DATA loads the activity's meta-data, where a moregameurl entry overrides the
        // default page.
        ActivityInfo activityInfo = getPackageManager().getActivityInfo(getComponentName(), 
          PackageManager.GET_META_DATA);
        String url;
        if ((activityInfo != null) && 
          (activityInfo.metaData != null) && (activityInfo.metaData.getString("moregameurl") != null)) {
          url = activityInfo.metaData.getString("moregameurl");
          openBrowser(url);
        } else {
          openBrowser("http://www.moregames.example");
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * startActivity throws ActivityNotFoundException when no app can handle the URL.
   */
  public void openBrowser(String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(url));
    startActivity(intent);
  }

  public void setInt(byte index, int value)
  {
    this.ints[index] = value;
  }

  public void setShort(byte index, short value)
  {
    this.shorts[index] = value;
  }

  public void setByte(byte index, byte value)
  {
    this.bytes[index] = value;
  }

  public void setBoolean(byte index, boolean value)
  {
    this.booleans[index] = value;
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Every key other than the notification key is returned as unhandled.
    if(keyCode == KeyEvent.KEYCODE_NOTIFICATION){
        // Leave fullscreen mode
        getWindow().setFlags(~WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return super.onKeyDown(keyCode, event);
    }
    return false;
  }

  public void setBgColor(int bgcolor)
  {
    this.bgColor = bgcolor;
  }

  public int getBgColor()
  {
    return this.bgColor;
  }

  /**
   * Entries are logical indices into soundIndexs, converted to resource ids before preparing.
   */
  public void prepareSounds(byte[] index)
  {
    int size = index.length;
    int[] resids = new int[size];
    for(int i=0; i<size; i++){
      resids[i] = this.soundIndexs[index[i]];
    }
    this.soundManager.prepare(resids);
  }

  /**
   * Inflates a layout and adds it as a separate window rather than into rootView; the caller owns
   * the returned view and removes it through the WindowManager.
   */
  public View addContentView(int resid, int w, int h, int x, int y)
  {
  	View view = LayoutInflater.from(this).inflate(resid, null);
    WindowManager.LayoutParams params = new WindowManager.LayoutParams(w, h, 2007, 8, -3);
    // Gravity 51 is top|left, so x and y are offsets from the top-left corner, and the window
    // is w by h.
    params.gravity = 51;
    params.setTitle("Load...");
    params.x = x;
    params.y = y;

    WindowManager wm = getWindowManager();
    wm.addView(view, params);
    return view;
  }

  public void onLongPress(MotionEvent event) {

  }

  public boolean isGlobalLoading()
  {
    return this.isglobalLoading;
  }

  public SoundManager getSoundManager()
  {
    return this.soundManager;
  }

  public boolean isKillMySelf()
  {
    return this.isKillMySelf;
  }

  public void setKillMySelf(boolean flag)
  {
    this.isKillMySelf = flag;
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }
}

package com.quadetia.engine.android;

import android.view.View;

/**
 * Contract scenes use to reach the director: the scene stack, tagged objects, background color,
 * sound and indexed stored values.
 */
public interface IDirector {
  
  /**
   * Get the running Scene.
   * @return
   */
  public Scene runningScene();
  
  public DisplayObject getTaggedObject(int tag);
  
  /**
   * Push a new scene into stack and execute it.
   * @param scene
   */
  public void pushScene(Scene scene);
  
  /**
   * Remove the top scene and execute next in the stack.
   */
  public void popScene();
  
  /**
   * Get the specific movie clip from stream.
   * @param id
   * @return
   */
  public MovieClip getMovieClipFromStream(int id);
  
  public void pause(boolean finish);
  
  public void setFinished();
  
  public boolean isPortrait();
  
  public void setBgColor(int color);
  
  public int getBgColor();

  public void stopSound();
  
  public SoundManager getSoundManager();

  public void playSound(int id, boolean stopPreviousSound);
  
  /**
   * Sound ids can be passed as an int or a byte array.
   */
  public void prepareSounds(int[] soundIds);

  public void prepareSounds(byte[] soundIds);

  public void playSoundEffectFromResouce(int id);

  public void pauseSound();
  
  public void resumeSound();

  /**
   * Each setter stores a value under a one-byte index.
   */
  public void setByte(byte index, byte color);

  public void setShort(byte index, short color);

  public void setInt(byte index, int color);

  public void setBoolean(byte index, boolean isSound);

  public boolean isGlobalLoading();
  
  public View addContentView(int x, int y, int width, int height, int resourceId);
  
  public void gplus_moreGame();

}

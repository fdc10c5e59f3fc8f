package com.quadetia.engine.android;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Manager the sound for the game, including start the music, loop the music,
 * and stop the music.
 * 
 */
public class SoundManager {

  /**
   * playSound tries once plus this many retries, waiting 50 ms after each failed play, so a sample
   * still decoding gets up to 4 tries and 200 ms of waiting.
   */
  private static final int MAX_PLAY_RETRY_TIMES = 3;
  
  /**
   * Number of streams the shared SoundPool can play at the same time.
   */
  public static final int MAX_SOUNDNUM = 15;
  
  /*
   * If sound turning on the game.
   */
  public static boolean soundOn = true;
  
  public static boolean musicOn = true;
  
  public static boolean effectOn = true;

  public static boolean vibrationOn = true;
  
  /**
   * Singleton for SoundManager.
   */
  private static SoundManager _sharedSoundManager = null;

  // To map the ID of the Sound resources loaded from the Application
  // resources to an ID
  // that can be referenced by the SoundPool API.
  private static final HashMap<Integer, Integer> sounds_ID = new HashMap<Integer, Integer>(10);

  // The streams that play() started, which stopAllSound stops.
  private static final ArrayList<Integer> streamIds = new ArrayList<Integer>();

  // Create a new SoundPool, giving it MAX_SOUNDNUM streams and using the
  // default sample-rate converter quality.
  private static final SoundPool soundPool = new SoundPool(MAX_SOUNDNUM,
      AudioManager.STREAM_MUSIC, 0);

  /**
   * At most one looping track exists; each looping play stops and releases the previous one first.
   */
  private static MediaPlayer loopingPlayer = null;
  
  private static Vibrator vibrator = null;

  private Context context = null;
  
  private int soundPoolRetryTimes = MAX_PLAY_RETRY_TIMES;

  private SoundManager(Context context) {
    this.context = context;
  }

  /**
   * Returns null until init has been called.
   */
  public static SoundManager sharedSoundManager() {
    return _sharedSoundManager;
  }

  /**
   * Only the first call creates the instance; later calls keep the first Context and ignore
   * theirs.
   */
  public static SoundManager init(Context context) {
    if ( _sharedSoundManager == null ) {
      _sharedSoundManager = new SoundManager(context);
    }
    return _sharedSoundManager;
  }

  /**
   * Load the sound from the resource ID.
   * 
   * @param rid
   */
  public void loadSound(int rid) {
    // SoundPool.load returns 0 on failure; only positive ids are mapped, so a failed resource is
    // loaded again on the next request.
    int sid = soundPool.load(this.context, rid, 1);
    if ( sid > 0 ) {
      sounds_ID.put(rid, sid);
    }
  }
  
  /**
   * @return the soundPoolRetryTimes
   */
  public int getSoundPoolRetryTimes() {
    return soundPoolRetryTimes;
  }

  /**
   * @param soundPoolRetryTimes the soundPoolRetryTimes to set
   */
  public void setSoundPoolRetryTimes(int soundPoolRetryTimes) {
    this.soundPoolRetryTimes = soundPoolRetryTimes;
  }

  /**
   * Prepare the SoundManager by loading the resources.
   * 
   * @param resids
   *          List of resources IDs.
   */
  public void prepare( int[] resids ) {
    for (int i = 0; i < resids.length; i++) {
      int resid = resids[i];
      // Already mapped resources are skipped, so calling prepare again does not load them twice.
      if ( !sounds_ID.containsKey(resid) ) {
        int sid = soundPool.load(this.context, resid, 1);
        if ( sid > 0 ) {
          sounds_ID.put(resid, sid);
        }
      }
    }
  }

  /**
   * Play one sound by its resourceID.
   * 
   * @param resourceID
   */
  public void playSound(final int resourceID, boolean loop) {
    if (soundOn) {
      try {
        // A looping request while music is off goes to the effect branch and plays once, if
        // effects are on.
        if ( loop && musicOn ) {
          if (loopingPlayer != null) {
            loopingPlayer.stop();
            loopingPlayer.release();
            loopingPlayer = null;
          }
          MediaPlayer mp = MediaPlayer.create(this.context, resourceID);
          mp.setLooping(true);
          loopingPlayer = mp;
          loopingPlayer.start();
          
        } else {
          if ( effectOn ) {
            int sid = 0;
            if ( !sounds_ID.containsKey(resourceID) ) {
              // Loading is asynchronous, so a sample loaded here may not be ready yet; the retries
              // below cover that.
              sid = soundPool.load(this.context, resourceID, 1);
              if ( sid > 0 ) {
                sounds_ID.put(resourceID, sid);
              } else if ( Log.isLoggable("SoundManager", Log.WARN) ) {
                Log.w("SoundManager", "fail to load resourceID = " + resourceID + ", sid = " + sid);
              }
            } else {
              sid = sounds_ID.get(resourceID).intValue();
            }
            // One first attempt plus MAX_PLAY_RETRY_TIMES retries.
            for (int i = 0; i <= MAX_PLAY_RETRY_TIMES; i++) {
              // play returns 0 when no stream starts. Arguments: full volume on both channels,
              // priority 2, no loop, normal rate.
              int streamid = soundPool.play(sid, 1f, 1f, 2, 0, 1f);
              if ( streamid == 0 ) {
                try {
                  Thread.sleep(50);
                } catch (Exception e) {
                }
              }
              if ( streamid != 0 ) {
                streamIds.add(streamid);
                break;
              }
            }
          } 
        }
      } catch (Throwable t) {
        t.printStackTrace();
      }
    }
  }
  
  /**
   * Stop all the looping sound.
   * 
   */
  public void stopSound() {
    try {
      if (loopingPlayer != null) {
        loopingPlayer.stop();
        loopingPlayer.release();
        loopingPlayer = null;
      }
    } catch (Throwable t) {
    }
  }

  /**
   * Stop all the Sound.
   */
  public void stopAllSound() {
    if ( sounds_ID != null ) {
      for (int sid : streamIds) {
        try {
          soundPool.stop(sid);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      streamIds.clear();
    }
  }
  
  /**
   * Stop the looping sound; the given id is ignored.
   * 
   * @param id
   */
  public void stopSound(int id) {
    try {
      if (loopingPlayer != null) {
        loopingPlayer.stop();
        loopingPlayer.release();
        loopingPlayer = null;
      }
    } catch (Throwable t) {
    }
  }
  
  /**
   * Vibrate the phone if vibration is on the settings.
   * 
   * @param ms
   */
  public void vibrate(int ms) {
    if ( vibrationOn ) {
      if ( vibrator != null ) {
        vibrator.vibrate(ms);
      }
    }
  }
  
  /**
   * Recycle the resources.
   */
  public void recycle() {
    // Unloads every sample and clears the map, so later plays load from resources again; the
    // shared pool itself stays.
    try {
      Collection<Integer> sidList = sounds_ID.values();
      for (int sid : sidList) {
        soundPool.unload(sid);
      }
      if (loopingPlayer != null) {
        loopingPlayer.release();
      }
      sounds_ID.clear();
      loopingPlayer = null;
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }
  
}

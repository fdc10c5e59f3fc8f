/*
 * Loads bitmaps, scenes and sprites for the engine from pak and index files, read either from the
 * apk assets or from a folder under external storage whose name is kept per thread. Bitmaps are
 * decoded from byte ranges of pak files, cached by folder plus id under soft references, and
 * reference counted through retain and release. Scene and sprite files begin with an index whose
 * offsets are cached per thread and cleared whenever the folder changes. loadAllBitmap and
 * loadAllScenes fill the caches on worker threads and report progress through LoadingCallback.
 */
package com.quadetia.engine.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The asset manager will manage all bitmaps, scene and sprites.
 * 
 */
public class AssetManager {

  private static final String BASE_DIR = "baseDir";
  private static final String LEVEL_DATA = "levelDataOffset";
  private static final String RES_PREFIX = "resPrefix";
  private static final String SPRITE_OFFSET = "spriteOffset";
  /**
   * Number of bits the resource id is shifted by to reach its pak number; see getBytes.
   */
  public static final int SHIFT = 16;
  
  private static final String LOG_TAG = AssetManager.class.getSimpleName();
  public static final Bitmap.Config DEFAULT_BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
  public static final Bitmap.Config FAST_BITMAP_CONFIG = Bitmap.Config.RGB_565;
  /**
   * Shared by every decode in this class; RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888.
   */
  public static final BitmapFactory.Options BITMAP_OPTIONS = 
    new BitmapFactory.Options();
  static {
    BITMAP_OPTIONS.inPreferredConfig = FAST_BITMAP_CONFIG;
  }
  /**
   * Keys are the base folder string followed by the id, so the same id under two folders gives two
   * entries.
   */
  private static final HashMap<String, SoftReference<Bitmap>> cachedBitmap = new HashMap<String, SoftReference<Bitmap>>();
  /**
   * Reference counts kept under the same keys as cachedBitmap.
   */
  private static final HashMap<String, Integer> bitmapRef = new HashMap<String, Integer>();
  private static final HashMap<Integer, SoftReference<Scene>> sceneCacheMap = new HashMap<Integer, SoftReference<Scene>>();

  private static AssetManager sharedAssetManager = null;

  protected int[] preloadedSceneIds = null;
  
  private Context context = null;
  
  /**
   * Holds the base folder and index caches for the calling thread only, so a folder set on one
   * thread is not seen by another.
   */
  private ThreadLocal<HashMap> threadContext = new ThreadLocal<HashMap>();
  
  private AssetManager(Context context) {
    // Changes the static options, so it applies to every decode in this class.
    BITMAP_OPTIONS.inDither = false;
    this.context = context;
  }

  private Object getAttrFromContext(Object key, Object defaultValue) {
    HashMap map = threadContext.get();
    if (map == null) {
      map = new HashMap();
      threadContext.set(map);
    }
    Object value = map.get(key);
    // A missing key yields defaultValue; with a null defaultValue whatever is stored comes back,
    // possibly null.
    if (value == null && defaultValue != null) {
      return defaultValue;
    } else {
      return value;
    }
  }
  
  private void setAttrToContext(Object key, Object value) {
    if (key == null) return;
    HashMap map = threadContext.get();
    if (map == null) {
      map = new HashMap();
      threadContext.set(map);
    }
    // Storing null removes the key, which setBaseDir relies on to clear the index caches.
    if (value != null) {
      map.put(key, value);
    } else {
      map.remove(key);
    }
  }
  
  public String getBaseDir() {
    return (String)this.getAttrFromContext(BASE_DIR, null);
  }
  
  public void setBaseDir(String baseDir) {
    this.setAttrToContext(BASE_DIR, baseDir);
    // The cached index offsets belong to the old folder's files, so they are dropped.
    this.setAttrToContext(LEVEL_DATA, null);
    this.setAttrToContext(SPRITE_OFFSET, null);
  }
  
  public static AssetManager sharedAssetManager() {
    return sharedAssetManager;
  }

  /**
   * Only the first context passed is kept; later calls return the existing instance.
   */
  public static AssetManager init(Context context) {
    if (sharedAssetManager == null) {
      sharedAssetManager = new AssetManager(context);
    }
    return sharedAssetManager;
  }

  public Bitmap[] getBitmap(int... id) {
    return null;
  }

  public synchronized void retain(int resid) {
    String resPrefix = (String)this.getAttrFromContext(BASE_DIR, null);
    // With no folder set, Java string concatenation gives the prefix "null", e.g. id 5 becomes key
    // "null5".
    String resPath = resPrefix + resid;
    if (bitmapRef.containsKey(resPath)) {
      bitmapRef.put(resPath, bitmapRef.get(resPath) + 1);
    } else {
      bitmapRef.put(resPath, 1);
    }
  }

  /**
   * Unlike retain, the caller supplies the prefix; it must match the folder used at retain time
   * for the count to be found.
   */
  public synchronized void release(String resPath, int resid) {
    String s = resPath + resid;
    if (bitmapRef.containsKey(s)) {
      int rn = bitmapRef.get(s);
      if (rn > 1) {
        bitmapRef.put(s, bitmapRef.get(s) - 1);
      } else {
        // The context is cast to IDirector, so it must implement it; while global loading is on, a
        // count of one stays and nothing is recycled.
        if (((IDirector)this.context).isGlobalLoading()) {
          Log.i(LOG_TAG, "we keep all bitmap, do not recycle it, recycle request canceled");
        } else {
          Log.i(LOG_TAG, "we get a bitmap without reference, recycle it...");
          bitmapRef.remove(s);
          SoftReference<Bitmap> sb = cachedBitmap.get(s);
          if (sb != null) {
            Bitmap b = sb.get();
            if (b != null) {
              b.recycle();
            }
          }
          cachedBitmap.remove(s);
        }
      }
    }
  }

  public synchronized Bitmap getBitmap(int id) {
    String resPrefix = (String)this.getAttrFromContext(BASE_DIR, null);
    String resPath = resPrefix + id;
    Bitmap bitmap = null;
    // The soft reference may have been cleared by the collector, in which case the bitmap is
    // decoded again from the pak.
    SoftReference<Bitmap> sb = cachedBitmap.get(resPath);
    if (sb != null) {
      bitmap = sb.get();
    }
    if (bitmap == null) {
      byte[] d = getBytes(id);
      if (d != null) {
        bitmap = BitmapFactory.decodeByteArray(d, 0, d.length, BITMAP_OPTIONS);
        cachedBitmap.put(resPath, new SoftReference<Bitmap>(bitmap));
      }
    }
    return bitmap;
  }

  public synchronized void recycle(boolean force) {
    // With force false nothing happens.
    if (force == true) {
      Iterator<SoftReference<Bitmap>> it = cachedBitmap.values().iterator();
      while (it.hasNext()) {
        SoftReference<Bitmap> bm = it.next();
        if (bm != null) {
          Bitmap bt = bm.get();
          if (bt != null) {
            bt.recycle();
          }
        }
      }
      cachedBitmap.clear();
    }
  }

  /**
   * Read one file out of a pak. The high 16 bits of the id select the pak,
   * the low 16 bits the file inside it.
   */
  private byte[] getBytes(int id) {
    // Example: id 0x00030007 reads entry 7 of 3.pak.
    int fileID = id & 0xFFFF;
    int pakID = (id >> SHIFT) & 0xFFFF;
    byte[] returnBytes = null;

    try {
      DataInputStream dis;
      String baseDir = (String)this.getAttrFromContext(BASE_DIR, null);
      if (baseDir == null) {
        dis = new DataInputStream(context.getAssets().open(pakID + ".pak"));
      } else {
        // A folder without this pak falls back to the pak inside the apk assets.
        dis = getInputStream(2, pakID + ".pak");
        if(dis == null) {
          dis = new DataInputStream(context.getAssets().open(pakID + ".pak"));
        }
      }
      short numberOfFiles = dis.readShort();
      int[] fileOffset = new int[numberOfFiles];
      int[] fileLength = new int[numberOfFiles];
      int i;
      for (i = 0; i < numberOfFiles; i++) {
        @SuppressWarnings("unused")
        int dum_fileID = dis.readInt();
        fileOffset[i] = dis.readInt();
        fileLength[i] = dis.readInt();
      }
      // header: a short count plus 12 bytes per entry
      int disPosition = numberOfFiles * 12 + 2;

      // Entry offsets count from the start of the pak, so the header already read is subtracted,
      // e.g. 3 entries make a 38 byte header and offset 100 skips 62 bytes.
      int offset = fileOffset[fileID];
      int length = fileLength[fileID];
      dis.skip(offset-disPosition);
      returnBytes = new byte[length];
      dis.readFully(returnBytes);
      dis.close();
    } catch (Exception e) {
      // Any failure, including a file id outside the header, is logged and null is returned, so
      // getBitmap caches nothing.
      Log.e(LOG_TAG, "Error extract " + pakID, e);
    }
    return returnBytes;
  }

  /**
   * type 0 reads the scene file, 1 the sprite file, 2 the named pak; null comes back when no
   * folder is set, the pak is missing or reading fails.
   */
  private DataInputStream getInputStream(int type, String param) {
    DataInputStream dis = null;
    try {
      String baseDir = (String)this.getAttrFromContext(BASE_DIR, null);
      if (baseDir != null) {
        File rootDir = new File(Environment.getExternalStorageDirectory(),
            baseDir);
        switch (type) {
        case 0:
          //Read from level
          dis = new DataInputStream(readAll(new File(rootDir, "scn")));
          return dis;
        case 1:
          //Read from sprite
          dis = new DataInputStream(readAll(new File(rootDir, "sprite")));
          return dis;
        case 2:
          //Read from pak
          File f = new File(rootDir, param);
          if (f != null && f.exists()) {
            dis = new DataInputStream(readAll(f));
          }
          return dis;
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return null;
  }

  /**
   * The whole file is copied into memory so callers can skip freely; a missing file is logged and
   * yields an empty stream.
   */
  private final synchronized ByteArrayInputStream readAll(File file) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream(50000);
    try {
      BufferedInputStream bis = new BufferedInputStream(new FileInputStream(
          file), 10240);
      byte[] buf = new byte[50000];
      try {
        for (int count = bis.read(buf); count > 0; count = bis.read(buf)) {
          baos.write(buf, 0, count);
        }
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (bis != null) {
          try {
            bis.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    Log.i(LOG_TAG, "read all bytes " + baos.toByteArray().length + " from "
        + file.getAbsolutePath() + " into memory.");
    ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
    return bais;
  }

  /**
   * Load all the pak files.
   * @param director
   * @param callback
   */
  public final void loadAllBitmap(final IDirector director, final LoadingCallback callback) {
    // Captured so the worker thread can copy the caller's folder into its own thread context.
    String baseDir = (String)this.getAttrFromContext(BASE_DIR, null);
    Log.d(LOG_TAG, "load all bitmap from " + (baseDir == null ? "apk" : baseDir) + ", begin");
    Thread t = new Thread(new Runnable() {
      @Override
      public void run() {
        // The folder is kept per thread, so this worker takes the caller's.
        setBaseDir(baseDir);
        try {
          String baseDir = (String)getAttrFromContext(BASE_DIR, null);
          // Here the folder string is used as a path as given; a null folder throws, and the catch
          // and finally still report 100.
          File baseFile = new File(baseDir);
          final File[] pakFiles = baseFile.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
              return filename.endsWith(".pak");
            }
          });
          int i = 0;
          for (File f : pakFiles) {
            try {
              DataInputStream dis = new DataInputStream(new FileInputStream(f));
              short numberOfFiles = dis.readShort();

              int[] fileOffset = new int[numberOfFiles];
              int[] fileLength = new int[numberOfFiles];
              int[] fileResId = new int[numberOfFiles];

              for (i = 0; i < numberOfFiles; i++) {
                fileResId[i] = dis.readInt();
                fileOffset[i] = dis.readInt();
                fileLength[i] = dis.readInt();
              }
              // Entries are read back to back in header order, each decoded and cached under the
              // folder plus the id stored in the header.
              for (i = 0; i < numberOfFiles; i++) {
                byte[] d = new byte[fileLength[i]];
                dis.read(d);
                Bitmap bitmap = BitmapFactory.decodeByteArray(d, 0, d.length, BITMAP_OPTIONS);
                String resPrefix = (String)getAttrFromContext(BASE_DIR, null);
                String resPath = resPrefix + fileResId[i];
                cachedBitmap.put(resPath, new SoftReference<Bitmap>(bitmap));
              }
              dis.close();
            } catch (IOException ex) {
              ex.printStackTrace();
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          // Runs on the worker thread whatever happened, so callers learn of completion but not of
          // failure.
          callback.complete(100);
        }
      }
    });
    t.start();
  }

  public static interface LoadingCallback {
    /**
     * percent is number 0-100.
     * @param percent
     */
    void complete(int percent);
  }

  public final void loadAllScenes(final IDirector director, final LoadingCallback callback) {
    String baseDir = (String)this.getAttrFromContext(BASE_DIR, null);
    Log.d(LOG_TAG, "load all scenes from " + (baseDir == null ? "apk" : baseDir) + ", begin");
    Thread t = new Thread(new Runnable() {
      @Override
      public void run() {
        // The folder is kept per thread, so this worker takes the caller's.
        setBaseDir(baseDir);
        try {
          if (preloadedSceneIds != null) {
            for (int i=0; i<preloadedSceneIds.length; i++) {
              try {
                getSceneFromStream(director, preloadedSceneIds[i]);
                // Uses the index before it is incremented, so four scenes report 0, 25, 50 and 75,
                // and the finally block adds 100.
                int percent = (int) ((i/(float)(preloadedSceneIds.length))*100);
                if (callback != null) {
                  callback.complete(percent);
                }
                long usedMemory = (Runtime.getRuntime().totalMemory() - Runtime
                    .getRuntime().freeMemory());
                // Stops preloading once the heap in use passes 8,000,000 bytes; the finally block
                // still reports 100.
                if (usedMemory > 8000000) {
                  Log.w(LOG_TAG, "Load scene: " + preloadedSceneIds[i]
                      + ", used memeory: " + usedMemory);
                  return;
                }
              } catch (Throwable e) {
                e.printStackTrace();
              }
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          if (callback != null) {
            callback.complete(100);
          }
        }
      }
    });
    t.start();
  }

  public final Scene getSceneFromStream(final IDirector director, final int sceneId) {
    Scene scene = null;
    String baseDir = (String)this.getAttrFromContext(BASE_DIR, null);
    try {
      Log.d(LOG_TAG, "read scene from " + (baseDir == null ? "apk" : baseDir) + ", begin");
      DataInputStream dis;
      if (baseDir == null) {
        dis = new DataInputStream(context.getAssets().open("scn"));
      } else {
        dis = getInputStream(0, null);
      }

      int levelNum = dis.readShort();
      // Built on the first read on this thread and reused until setBaseDir clears it.
      int[] levelDataOffset = (int[])getAttrFromContext(LEVEL_DATA, null);
      if (levelDataOffset == null) {
        levelDataOffset = new int[levelNum];
        this.setAttrToContext(LEVEL_DATA, levelDataOffset);
        int i = 0;
        for (i = 0; i < levelNum; i++) {
          // Each 12 byte index entry holds the offset in its middle four bytes.
          dis.skip(4);
          levelDataOffset[i] = dis.readInt();
          dis.skip(4);
        }
      } else {
        // The index is already known, so its entries are skipped to reach the data area.
        dis.skip(levelNum * 12);
      }
      int i = sceneId;
      // Offsets count from the end of the index, since the index is consumed before this skip.
      dis.skip(levelDataOffset[i]);
      byte sceneType = dis.readByte();
      switch (sceneType) {
      // Type byte 0 builds a Scene and 1 a PhyScene; any other value leaves scene null and ends in
      // the catch, returning null.
      case 0:
        scene = new Scene(director);
        break;
      case 1:
        scene = new PhyScene(director);
        break;
      }
      scene.sceneId = sceneId;
      scene.load(dis);
      dis.close();
      Log.d(LOG_TAG, "read scene from " + (baseDir == null ? "apk" : baseDir) + ", end");
      return scene;
    } catch (Throwable e) {
      Log.e(LOG_TAG, "read scene from " + (baseDir == null ? "apk" : baseDir) + ", begin", e);
    }
    return null;
  }

  public final MovieClip getSGSpriteFromStream(Scene scene, final int spriteid) {
    MovieClip sprite = null;
    String baseDir = (String)this.getAttrFromContext(BASE_DIR, null);
    try {
      Log.d(LOG_TAG, "read sprite " + spriteid + " from stream, begin");
      DataInputStream din;
      if (baseDir == null) {
        din = new DataInputStream(context.getAssets().open("sprite"));
      } else {
        din = getInputStream(1, null);
      }
      short num = din.readShort();
      int[] spriteOffset = (int[])getAttrFromContext(SPRITE_OFFSET, null);
      if (spriteOffset == null) {
        spriteOffset = new int[num];
        int i = 0;
        for (i = 0; i < num; i++) {
          din.skip(4);
          spriteOffset[i] = din.readInt();
          din.skip(4);
        }
      } else {
        din.skip(num * 12);
      }
      // An id of -1 only reads the index and returns null.
      if (spriteid == -1) {
        din.close();
      } else {
        // Offsets count from the end of the index, as for scenes.
        din.skip(spriteOffset[spriteid]);
        sprite = new MovieClip(scene, this);
        sprite.spriteid = spriteid;
        sprite.loadSprite(din);
        din.close();
        Log.d(LOG_TAG, "read sprite " + spriteid + " from stream, end");
      }
    } catch (IOException ex) {
      Log.e(LOG_TAG, "read sprite " + spriteid + " from stream, exception end", ex);
      ex.printStackTrace();
      sprite = null;
    }
    return sprite;
  }
}

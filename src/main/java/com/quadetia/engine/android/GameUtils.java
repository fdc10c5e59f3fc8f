package com.quadetia.engine.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.quadetia.engine.android.util.CheckSystem;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

/**
 * General utilities for this game engine.
 *
 */
public class GameUtils {
  
  /**
   * Tag for every log call in this class.
   */
  private static final String TAG = GameUtils.class.getSimpleName();
  
  /**
   * random generator
   */
  public static Random random = new Random();
  
  /**
   * The files to download.
   */
  private static LinkedBlockingQueue<String[]> downloadQueue = 
    new LinkedBlockingQueue<String[]>();
  
  /**
   * The download thread in background.
   */
  private static Thread downloadThread = new Thread(new Runnable() {
    // Each queue entry is {url, directory relative to external storage, file name}. Entries are
    // handled one at a time, in the order they were queued.
    public void run() {
      while(true) {
        try {
          // take() blocks until downloadToLocal queues an entry, so an idle thread uses no CPU.
          String[] strings = downloadQueue.take();
          if ( strings != null ) {
            String fileurl = strings[0];
            String savepath = strings[1];
            String filename = strings[2];
            // The save path is resolved against the external storage root, not the app's own
            // directory.
            File path = new File(Environment.getExternalStorageDirectory(), 
                savepath);
            if ( !path.exists() ) {
              // mkdir creates only the last path level, so the parent directory must already
              // exist.
              boolean success = path.mkdir();
              if ( !success ) {
                // Only this entry is skipped; the thread goes on with the next.
                continue;
              }
            }
            try {
              URL url = new URL(fileurl);
              File file = new File(path, filename);
        
              long startTime = System.currentTimeMillis();
              Log.d(TAG, "download begining ");
              Log.d(TAG, "download url:" + fileurl);
              Log.d(TAG, "downloaded file name:" + filename);
        
              // The whole body is buffered in memory before any file is opened, so an empty
              // response never creates a file.
              InputStream is = url.openConnection().getInputStream();
              ByteArrayOutputStream baf = new ByteArrayOutputStream(8192);
              {// read byte and housekeeping
                int current = 0;
                while ((current = is.read()) != -1) {
                  baf.write((byte) current);
                }
                is.close();
              }
              // A zero-byte body leaves any existing file untouched and only logs a warning.
              if ( baf.toByteArray().length > 0 ) {
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(baf.toByteArray());
                fos.flush();
                fos.close();
                
                // After writing, the file must exist, be readable and be non-empty. Otherwise it
                // is deleted so a broken file is not kept.
                if ( file.isFile() && file.canRead() && file.length() > 0 ) {
                  Log.i(TAG, "downlad " + filename + " from " + fileurl + " is OK.");
                } else {
                  Log.w(TAG, "downlad " + filename + " from " + fileurl + " can not read.");
                  boolean success = file.delete();
                  Log.i(TAG, "delete it " + success);
                }
              } else {
                Log.w(TAG, "download " + filename + " from " + fileurl + " size is 0.");
              }
          
              // Whole seconds by integer division, so a download under one second logs 0.
              Log.d(TAG, "download ready in"
                         + ((System.currentTimeMillis() - startTime) / 1000) + " sec");
            } catch (IOException ex) {
              Log.e(TAG, "download " + filename + " from " + fileurl + " exception", ex);
            }
          }
        } catch(Exception ex) {
          // Any other exception is printed and the loop goes on with the next entry.
          ex.printStackTrace();
        }
      }
    }
  });
  
  private static double HALF_PI = Math.PI/2;
  private static double TWO_PI = Math.PI * 2;
  
  /**
   * Write the short numeral into stream.
   * @param os
   * @param data
   */
  public static final void writeShort(OutputStream os, short data) {
    // Little-endian: the low byte is written first, so 0x1234 is written as 0x34 then 0x12. An
    // IOException is swallowed and the caller cannot see it.
    byte b = (byte)(data & 0xff);
    try {
      os.write(b);
      b = (byte)((data & 0xff00) >> 8 & 0xff);
      os.write(b);
    } catch (IOException ex) {
      //
    }
  }
  
  /**
   * Get a Bitmap from the assets.
   * @param context
   * @param assetpath
   * @return
   */
  public static Bitmap getBitmap(final Context context, final String assetpath) {
    Bitmap bitmap = null;
    try {
      InputStream in = context.getAssets().open(assetpath);
      // The buffer is sized from available() and filled by one read() call. The result is null if
      // the asset cannot be opened or the bytes do not decode.
      byte[] d = new byte[in.available()];
      in.read(d);
      in.close();
      bitmap = BitmapFactory.decodeByteArray(d, 0, d.length);
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    return bitmap;
  }
  
  /**
   * Write the int numeral into stream.
   * @param os
   * @param data
   */
  public static final void writeInt(OutputStream os, int data) {
    // Little-endian, lowest byte first: 0x12345678 is written as 78 56 34 12.
    byte b = (byte)(data & 0xff);
    try {
      os.write(b);
      b = (byte)((data & 0xff00) >> 8 & 0xff);
      os.write(b);
      b = (byte)(data >> 16 & 0xff);
      os.write(b);
      b = (byte)(data >> 24 & 0xff);
      os.write(b);
    } catch (IOException ex) {
      //
    }
  }
  
  /**
   * Show the number by specifying the start and end tags.
   * @param scene
   * @param num
   * @param startTag
   * @param endTag
   * @param useFrame
   */
  public static void setTagNumber(Scene scene, int num, int startTag, int endTag,
      boolean useFrame) {
    // startTag shows the ones digit and each higher tag the next power of ten. For num 305 on tags
    // 10..12: tag 10 shows 5, tag 11 shows 0, tag 12 shows 3. Digits above endTag are dropped.
    for (int i=startTag; i<endTag+1; i++) {
      int digit = (num / (int)Math.pow(10, (i-startTag))) % 10;
      MovieClip m = (MovieClip)scene.getTaggedObject(i);
      // With useFrame the digit picks a frame inside sequence 0. Otherwise the digit picks the
      // whole frame sequence.
      if ( useFrame ) {
        m.setFrameSequence(0);
        m.setFrame(digit);
      } else {
        m.setFrameSequence(digit);
      }
    }
  }
  
  /**
   * Show the number by specifying the start and end tags. But the leading
   * zero are hidden.
   * @param scene
   * @param num
   * @param startTag
   * @param endTag
   * @param useFrame
   */
  public static void setTagNumberHiddenZero(Scene scene, int num, int startTag, int endTag,
      boolean useFrame) {
    // Walks from the most significant tag down. Zeros before the first nonzero digit are hidden,
    // so num 0 hides every tag, including the ones digit.
    boolean nonzero = false;
    int length = endTag - startTag;
    for (int i = length; i >= 0; i--) {
      int digit = (num / (int) Math.pow(10, i)) % 10;
      MovieClip m = (MovieClip) scene.getTaggedObject(startTag + i);
      if (digit == 0 && !nonzero ) {
        m.setVisible(false);
      } else {
        // A digit hidden for a shorter number shows again.
        nonzero = true;
        m.setVisible(true);
      }
      if (useFrame) {
        m.setFrameSequence(0);
        m.setFrame(digit);
      } else {
        m.setFrameSequence(digit);
      }
    }
  }
  
  /**
   * Read a little-endian short numeral from the stream.
   * @param inputstream
   * @return
   */
  public final static int readShort(InputStream inputstream) {
    short value = 0;
    try {
      // The first byte read is the low byte. Bytes 0x34, 0x12 give 0x1234. The mask keeps the
      // result in 0..65535, and any exception returns 0.
      value = (short)inputstream.read();
      value = (short)((value) | (inputstream.read() << 8));
      if ( value < 0 ) {
        return 0x0ffff & value;
      }
    } catch (Exception ex) {
      //
    }
    return value;
  }
  
  /**
   * Read a little-endian int numeral from the stream.
   * @param inputstream
   * @return
   */
  public final static int readInt(InputStream inputstream) {
    
    int value = 0;
    try {
      // The first byte read is the lowest. Bytes 78 56 34 12 give 0x12345678.
      value = (short)inputstream.read();
      value = (value) | (inputstream.read() << 8);
      value = (value) | (inputstream.read() << 16);
      value = (value) | (inputstream.read() << 24);
    } catch (Exception ex) {
      //
    }
    return value;
  }
  
  /**
   * Return the random number between start and end. They are included.
   * @param start
   * @param end
   * @return
   */
  public final static int random(int start, int end) {
    // Both ends are included. The long arithmetic keeps end - start + 1 from overflowing on wide
    // ranges. random(1, 6) is 1 + (int)(6 * r), which gives 1..6. When start equals end, that
    // value is returned without drawing.
    if ( end != start ) {
      end = (int)(start + (long) (((long) end - start + 1L) * random.nextDouble()));
    }
    return end;
  }
  
  /**
   * convert degree to radian.
   * @param degree
   * @return
   */
  public static float d2R(float degree) {
    // 90 degrees gives PI/2.
    return (degree / 180.0f) * (float)Math.PI;
  }
  
  /**
   * convert radian to degree.
   * @param radian
   * @return
   */
  public static float r2D(float radian) {
    return (radian/(float)Math.PI) * 180.0f;
  }
  
  /**
   * Get the ETag of HTTP header.
   * @param url
   * @return
   */
  public final static String getETagFromURL(String url) {
    // Returns null when the network flag is off, the header is absent or the request throws.
    if ( CheckSystem.IS_NETWORK_OK ) {
      try {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpHead httpHead = new HttpHead(url);
        HttpResponse respones = httpClient.execute(httpHead);
        Header headers = respones.getLastHeader("Etag");
        if (headers != null) {
          Log.i(TAG, "GET Etag:\n " + headers.getValue());
          return headers.getValue();
        }
      } catch (Exception ex) {
        Log.e(TAG, "error get string from " + url, ex);
      }
    }
    return null;
  }
  
  /**
   * Get the content of URL.
   * @param url
   * @return
   */
  public final static String getStringFromURL(String url) {
    
    if ( CheckSystem.IS_NETWORK_OK ) {
      try {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpGet request = new HttpGet(url);
        HttpResponse respones = httpClient.execute(request);
        // Headers are logged only when DEBUG is loggable for this tag, though they are written at
        // info level.
        if ( Log.isLoggable(TAG, Log.DEBUG) ) {
          Header[] headers = respones.getAllHeaders();
          for (Header h:headers) {
            Log.i(TAG, h.getName() + "=" + h.getValue());
          }
        }
    
        ResponseHandler<String> responseHandler = new BasicResponseHandler();
        // BasicResponseHandler throws for status 300 and above. That is caught below, so the
        // result is null.
        String result = responseHandler.handleResponse(respones);
        Log.i(TAG, "get string:\n " + result);
        return result;
      } catch (Exception ex) {
        Log.e(TAG, "error get string from " + url, ex);
      }
    }
    return null;
  }
  
  /**
   * Get the content length from URL.
   * @param url
   * @return
   */
  public final static String getContentLength(String url) {
    if ( CheckSystem.IS_NETWORK_OK ) {
      try {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpHead httpHead = new HttpHead(url);
        HttpResponse respones = httpClient.execute(httpHead);
        respones.getAllHeaders();
        // The header text is returned unparsed. If the header is missing, getValue throws, the
        // catch handles it and the result is null.
        Header contentLengthHeader = respones.getFirstHeader("content-length");
        Log.i(TAG, "contentLengthHeader=" + contentLengthHeader.getValue());
        return contentLengthHeader.getValue();
      } catch (Exception ex) {
        Log.e(TAG, "error get string from " + url, ex);
      }
    }
    return null;
  }
  
  /**
   * Use a background asynchronous thread to download in queue.
   * @param fileUrl
   * @param savePath
   * @param fileName
   */
  public final synchronized static void downloadToLocal(final String fileUrl, final String savePath,
      final String fileName) {
    if (CheckSystem.IS_NETWORK_OK) {
      if ( fileUrl != null ) {
        // An entry is queued only when the network flag is on and the URL is non-null. savePath
        // and fileName are not checked here.
        downloadQueue.offer(new String[]{fileUrl, savePath, fileName});
        // The worker thread is started on the first queued download.
        if ( !downloadThread.isAlive() ) {
          downloadThread.start();
        }
      }
    }
  }
  
  /**
   * download on the sdcard synchronously.
   * @param fileurl
   * @param savepath
   * @param filename
   */
  public final static void downloadToLocalSync(final String fileurl,
      final File savepath, final String filename) {
    
    // Blocks the caller. savepath is used as given and is not created here.
    if ( CheckSystem.IS_NETWORK_OK ) {

      try {
        URL url = new URL(fileurl);
        File file = new File(savepath, filename);
    
        long startTime = System.currentTimeMillis();
        Log.d(TAG, "download begining");
        Log.d(TAG, "download url:" + fileurl);
        Log.d(TAG, "downloaded file name:" + filename);
    
        /* Open a connection to that URL. */
        URLConnection ucon = url.openConnection();
    
        /* 
         * Define InputStreams to read from the URLConnection.
         */
        InputStream is = ucon.getInputStream();
        BufferedInputStream bis = new BufferedInputStream(is, 8192);
    
        /*
         * Read bytes to the Buffer until there is nothing more to read(-1).
         */
        ByteArrayBuffer baf = new ByteArrayBuffer(1024);
        {// read byte and housekeeping
          int current = 0;
          while ((current = bis.read()) != -1) {
            baf.append((byte) current);
          }
        }
    
        // Same rules as the queued download: no file for an empty body, and an unreadable or empty
        // result is deleted.
        if ( baf.toByteArray().length > 0 ) {
          FileOutputStream fos = new FileOutputStream(file);
          fos.write(baf.toByteArray());
          fos.flush();
          fos.close();
          
          if ( file.isFile() && file.canRead() && file.length() > 0 ) {
            Log.i(TAG, "downlad " + filename + " from " + fileurl + " is OK.");
          } else {
            Log.w(TAG, "downlad " + filename + " from " + fileurl + " can not read.");
            boolean success = file.delete();
            Log.i(TAG, "delete it " + success);
          }
        } else {
          Log.w(TAG, "download " + filename + " from " + fileurl + " size is 0.");
        }
    
        Log.d(TAG, "download ready in"
                   + ((System.currentTimeMillis() - startTime) / 1000) + " sec");
      } catch (IOException ex) {
        Log.e(TAG, "download " + filename + " from " + fileurl + " exception", ex);
      }
    }
  }
  
  /**
   * Delete a directory.
   * @param rootDir
   * @return
   */
  public final static boolean deleteDir(File rootDir) {
    // A missing directory counts as already deleted.
    if ( !rootDir.exists() ) {
      return true;
    }
    
    boolean result = true;
    // listFiles returns null for a plain file or an I/O error. In that case the path itself is
    // deleted directly.
    File[] subdirs = rootDir.listFiles();
    if ( subdirs != null ) {
      for (File f:subdirs) {
        if (f.isDirectory()) {
            result = deleteDir(f);
        } else {
            result = f.delete();
        }

        // Stops at the first failure. Remaining entries and rootDir are left in place.
        if ( !result ) {
          return result;
        }
      }
      result = rootDir.delete();
    } else {
      // delete empty directory.
      result = rootDir.delete();
    }
    return result;
  }
  
  /**
   * Calculate the direction with specific sectors.
   * @param px
   * @param py
   * @param sectors
   * @return
   */
  public static int calculateDegree(double px, double py, int sectors) {
    
    // The circle is split into equal sectors. The atan2 angle is moved into [0, 2PI), so with eight
    // sectors the result is 0..7. For example, (0, 1) is PI/2, which is sector 2 of eight.
    double unit = TWO_PI / (double) sectors;
    double radian = Math.atan2(py, px);
    if ( radian < 0 ) {
      radian += TWO_PI;
    }
    return (int)(radian/unit);
 }
}

/*
 * Static helpers for Android UI work: opening a URI with a view intent, showing alert dialogs,
 * finding resource ids by name through reflection on the app's generated R classes, and drawing
 * one frame of a horizontal slide between two bitmaps. The id lookup and the slide keep static
 * state that every caller shares: the id cache, and the frame counter, offset and stop flag that
 * carry the animation from one call to the next.
 */
package com.quadetia.engine.android.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.view.WindowManager;

import com.quadetia.engine.android.Interpolator;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Define some UI Utility function.
 */
public class UIUtil {

  public static final String R_ID = "id";
  public static final String R_XML = "xml";
  public static final String R_STYLEABLE = "styleable";
  public static final String R_STRING = "string";
  public static final String R_RAW = "raw";
  public static final String R_LAYOUT = "layout";
  public static final String R_DRAWABLE = "drawable";
  public static final String R_ARRAY = "array";
  public static final String R_ATTR = "attr";
  
	/**
	 * Maps rId+rType to a resolved id (e.g. "veecheck_yes"+"id" gives key "veecheck_yesid"); the
	 * values are soft references, so the runtime may clear them under memory pressure and the next
	 * lookup then reflects again.
	 */
	private static final HashMap<String, SoftReference<Integer>> cacheMap = new HashMap<String, SoftReference<Integer>>();

  public static final void openBrowser(Context context, String uri) {
    try{
      Intent myIntent = null;
      myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
      // NEW_TASK lets the intent start from a non-Activity context; if no app handles the URI, the
      // exception is printed and nothing opens.
      myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(myIntent);
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
    }
  }
  
	public static final void openAndroidMarket(Context context, String uri) {
		try{
			Intent myIntent = null;
			myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(myIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Make sure but the dialog is displayed in this thread that
	 * is running the main UI.
	 * 
	 * @param mainHandler 
	 * @param content
	 * @param message
	 * @param e
	 */
	public static void displayExcepionDialog(Handler mainHandler,
	    final Context content, final String message, final Exception e) {
		// With a handler, the dialog is built and shown inside the posted Runnable on the
		// handler's thread; without one, it is shown at once on the calling thread.
		if (mainHandler != null) {
		mainHandler.post(new Runnable(){
		    public void run() {
		      AlertDialog.Builder builder = new AlertDialog.Builder(content);
		      builder.setTitle(message);
		      builder.setCancelable(true);
		      builder.setMessage(e.getMessage());
		      builder.show();
		    }
			});
		} else {
		  AlertDialog.Builder builder = new AlertDialog.Builder(content);
	    builder.setTitle(message);
	    builder.setCancelable(true);
	    builder.setMessage(e.getMessage());
	    builder.show();
		}

	}
	
	public static final int getAndroidResourceId(Context context, String rId, String rType) {
	  try {
	    final String resKey = rId+rType;
	    SoftReference<Integer> cacheValue = cacheMap.get(resKey);
	    int value = -1;
	    // A cleared soft reference falls through to a fresh lookup.
	    Integer cached = cacheValue != null ? cacheValue.get() : null;
	    if (cached != null) {
	      value = cached;
	      return value;
	    }
      // For rType "layout" this loads <package>.R$layout and scans its public fields for one named
      // rId; getInt reads that static field's value. No matching field, or any exception, gives
      // -1, which is not cached.
      Class rClass = Class.forName(context.getApplicationContext().getPackageName() + ".R$" + rType);
      Field[] fields = rClass.getFields();
      for(Field f : fields) {
        if( f.getName().equals(rId) ) {
          value = f.getInt(rClass);
          cacheValue = new SoftReference<Integer>(value);
          cacheMap.put(resKey,cacheValue);
          return value;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
	  return -1;
	}
	
	/**
	 * Display a dialog with make sure words and execute
	 * Runnable work when click Yes button
	 * @param context
	 * @param makeSureId
	 * @param okId
	 * @param cancelId
	 * @param iconId
	 * @param yes
	 * @param no
	 */
	public static void displayMakeSureDialog(final Context context,
      int makeSureId, int okId,
      int cancelId, int iconId, final Runnable yes, final Runnable no) {
      // Any exception while building or showing is printed and swallowed, so the caller gets
      // neither a dialog nor an error.
      try {
      AlertDialog.Builder builder= new AlertDialog.Builder(context);
      builder.setTitle(makeSureId);
      builder.setIcon(iconId);
      
      // Either Runnable may be null; that button then only closes the dialog.
      builder.setPositiveButton(okId,
          new DialogInterface.OnClickListener(){

          @Override
          public void onClick(DialogInterface dialog, int which) {
              if (yes != null) {
                yes.run();
              }
          }
      });
      
      builder.setNegativeButton(cancelId,
          new DialogInterface.OnClickListener(){

          @Override
          public void onClick(DialogInterface dialog, int which) {
              if (no != null) {
                no.run();
              }
          }
      });
      AlertDialog alertDialog = builder.create();
      
      alertDialog.show();
      }catch(Exception e) {
        e.printStackTrace();
      }
  } 
	
	public static void displayHelpAndAboutDialog(final Context context, int confirmId,
	    int helpAndAboutId, int closeButtonId, float alpha){
    int cid = closeButtonId;
    final AlertDialog ad = new AlertDialog.Builder(context).create();
    ad.setButton(AlertDialog.BUTTON_POSITIVE, (context.getText(cid)), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        ad.dismiss();
      }
   });

    ad.setTitle(confirmId);
    // The help text is echoed to standard output before it is set as the message.
    System.out.println(context.getText(helpAndAboutId).toString());
    ad.setMessage(context.getText(helpAndAboutId).toString());  

    WindowManager.LayoutParams lp = ad.getWindow().getAttributes();
    ad.getWindow().setAttributes(lp);
    lp.alpha = alpha;
    ad.show();
}
	
	///////////////////Menu Transfer Menu/////////////////////////////////

  private static int tickIndex = 0;
  /**
   * Animation state for transferTwoBitmap, shared by all callers and reset only when a slide
   * finishes.
   */
  private static boolean tickStop = false;
  private static int offset = 0;
  
  /**
   * Draw two bitmap in a canvas with transfer animation.
   * @param canvas
   * @param bitmap1
   * @param bitmap2
   * @param width
   * @param height
   * @param scale
   * @param interpolator
   * @param totalFrame
   * @return
   */
  public static boolean transferTwoBitmap(Canvas canvas, Bitmap bitmap1, Bitmap bitmap2, 
      int width, int height, int scale, int interpolator, float totalFrame) {
    
    // Uses the count before the increment, so the first call gets 0. With width 480, if the
    // interpolation returns 0.5, the offset is (int)(240+1)=241.
    float percentage = (tickIndex ++) / totalFrame;
    offset = (int)(Interpolator.getInterpolation(interpolator, percentage)*width+1);
    
    Rect sRect1 = null, dRect1 = null, sRect2 = null, dRect2 = null;
    // Positive offset: bitmap1's columns from offset to width shift left to start at 0, and
    // bitmap2's first offset columns fill the right edge.
    if ( offset > 0 ) {
      sRect1 = new Rect(offset, 0, width, height);
      dRect1 = new Rect(0, 0, width-offset, height);
      
      sRect2 = new Rect(0, 0, offset, height);
      dRect2 = new Rect(width-offset, 0, width, height);
      
      Paint p = new Paint();
      p.setFlags(Paint.ANTI_ALIAS_FLAG|Paint.DITHER_FLAG);
      // save/restore keeps the scale from carrying over to later drawing on this canvas.
      canvas.save();
      canvas.scale(scale,scale);
      canvas.drawBitmap(bitmap1, sRect1, dRect1, p);
      canvas.drawBitmap(bitmap2, sRect2, dRect2, p);
      canvas.restore();
    } else if ( offset < 0 ){
      sRect1 = new Rect(0, 0, width+offset, height);
      dRect1 = new Rect(-offset, 0, width, height);
      sRect2 = new Rect(width+offset, 0, width, height);
      dRect2 = new Rect(0, 0, -offset, height);
      
      Paint p = new Paint();
      p.setFlags(Paint.ANTI_ALIAS_FLAG|Paint.DITHER_FLAG);
      canvas.save();
      canvas.scale(scale,scale);
      canvas.drawBitmap(bitmap1, sRect1, dRect1, p);
      canvas.drawBitmap(bitmap2, sRect2, dRect2, p);
      canvas.restore();
    }
    
    // The flag was set on the previous call, so this call draws bitmap2 whole at the origin,
    // unscaled, resets the shared state and returns true.
    if ( tickStop ) {
      canvas.drawBitmap(bitmap2, 0 , 0, new Paint());
      tickIndex=0;
      offset=0;
      tickStop = false;
      return true;
    }
    
    // Reaching an end only sets the flag; the caller must call once more to get true and the
    // reset.
    if ( offset >= width || offset <= -height ) {
      tickStop = true;
    }
    
    return false;
  }
  
}

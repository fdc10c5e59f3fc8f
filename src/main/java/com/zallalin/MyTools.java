/*
 * Static helpers shared by the game: full-screen setup, screen size, toasts and logging,
 * little-endian packing of ints and shorts, string and charset conversion, resource lookup, bitmap
 * merge and release, memory text, and a payment flag read from preferences. None of them keeps
 * state. Each one works only on the arguments it is given.
 */
package com.zallalin;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

public class MyTools {
	/**
	 * Encoding names suited to the Encoding parameters of StringTobyte, byteToString and
	 * GetStringTobyteLen.
	 */
	public static final String[] STR_Encoding_Name = new String[] { "UTF-16LE",
			"GBK", "UTF-8" };
	
	/**
	 * Must run before the activity sets its content view, because requestWindowFeature fails after
	 * that.
	 */
	public static void SetFullScreen(Activity activity) {
		// Remove Title Bar
				activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// Hide Status Bar
				activity.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	public static int GetScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm); // 取得窗口属性
		return dm.widthPixels;

	}

	public static int GetScreenHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm); // 取得窗口属性
		return dm.heightPixels;

	}

	public static void ShowNotice(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	@SuppressWarnings("deprecation")
	public static void GetScreenSizeAndOrientation(Activity activity) {

		Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		int w = display.getWidth();

		Log("w = " + w);

		int h = display.getHeight();

		Log("h = " + h);

		// Only the values 2 and 3 get a label in the log. Everything else, 0 and 1 included, is
		// logged as undefined.
		int o = display.getOrientation();

		if (o == 2)

			Log("orientation is landscape");

		else if (o == 3)

			Log("orientation is portrait");

		else
			Log("orientation is undefined");

	}
	/**
	 * 将数组中取出4字节转换为int型 输入实参： data字节数组 ， nOffset 偏移字节数
	 */
	public static int byteToInt(byte[] data, int nOffset) {
		// Reads up to four bytes, least significant first. {0x01,0x02} at offset 0 gives 1 + 2*256
		// = 513. When the offset is at or past the end, the loop is skipped and 0 is returned. The
		// top byte's product wraps in int arithmetic, so {0,0,0,0xFF} gives -16777216.
		int nRet = 0;
		int nCount = data.length - nOffset;
		if ((nCount > 0) && (nCount > 4)) {
			nCount = 4;
		}
		for (int i = 0; i < nCount; i++) {
			int order = (int) Math.pow(256, i);
			nRet += (data[nOffset + i] & 0x000000ff) * order;
		}

		return nRet;
	}

	/**
	 * 将int型数据的低4字节转化位byte[] 输入实参： nData ， data字节数组 ， nOffset 偏移字节数
	 */
	public static void intTobyte(byte[] data, int nData, int nOffset) {
		// Writes the low byte first, the inverse of byteToInt. data needs room for nOffset+3, or
		// this throws ArrayIndexOutOfBoundsException.
		data[nOffset] = (byte) (nData & 0x000000ff);
		data[nOffset + 1] = (byte) ((nData >>> 8) & 0x000000ff);
		data[nOffset + 2] = (byte) ((nData >>> 16) & 0x000000ff);
		data[nOffset + 3] = (byte) ((nData >>> 24) & 0x000000ff);
	}

	/**
	 * 将字符串转换为字符流 输入实参： szData 源数据字符串 data，整型输出字节数组 ， nOffset 偏移字节数
	 */
	public static void StringTobyte(byte[] data, String szData, int nOffset,
			String Encoding) {
		// Copies the encoded bytes with no terminator or length prefix, so the caller must size
		// data. With an unsupported encoding, nothing is written.
		try {
			byte[] buffer = szData.getBytes(Encoding);

			for (int i = 0; i < buffer.length; i++) {
				data[nOffset + i] = buffer[i];
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	public static String byteToString(byte[] data, int nOffset, int len,
			String Encoding) {
		String str = null;
		// trim also strips leading and trailing NUL bytes, which removes zero padding left in
		// fixed-size fields.
		if (len <= 0) {
			return null;
		}
		try {
			str = new String(data, nOffset, len, Encoding);
			str = str.trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}
	public static int GetStringTobyteLen(String szData, String Encoding) {
		// -1 is returned only when the encoding is not supported.
		int nLen = -1;
		try {
			byte[] buffer = szData.getBytes(Encoding);

			nLen = buffer.length;

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return nLen;
	}
	/**
	 * Unsigned little-endian 16-bit value: {0xFF,0xFF} gives 65535, never a negative number.
	 */
	public static int byteToShort(byte[] data, int nOffset) {
		return (data[nOffset] & 0x000000ff)
				+ (data[nOffset + 1] & 0x000000ff) * 256;
	}
	public static void ShortTobyte(short nData, byte[] data, int nOffset) {

		// 小端序
		data[nOffset] = (byte) (nData & 0xff);
		data[nOffset + 1] = (byte) (nData >>> 8 & 0xff);
	}
	public static int StrToInt(String str) {
		// Throws NumberFormatException on non-numeric or null input.
		return Integer.valueOf(str).intValue();

	}
	/**
	 * 
	 * 字符转字节流
	 * 
	 */
	public static byte[] CharToByte(char[] c, String charsetName) {
		Charset cs = Charset.forName(charsetName);
		CharBuffer cb = CharBuffer.allocate(c.length);
		cb.put(c);
		cb.flip();
		ByteBuffer bb = cs.encode(cb);

		// The backing array can be larger than the encoded output, so only the bytes up to limit
		// are kept.
		return Arrays.copyOf(bb.array(), bb.limit());
	}
	/**
	 * 
	 * 字节流转字符
	 * 
	 */
	public static char[] ByteToChar(byte[] data, String charsetName) {
		Charset cs = Charset.forName(charsetName);
		ByteBuffer buffer = ByteBuffer.allocate(data.length);
		buffer.put(data);
		buffer.flip();
		CharBuffer cb = cs.decode(buffer);
		// As in CharToByte, the copy is cut at limit so unused capacity is dropped.
		return Arrays.copyOf(cb.array(), cb.limit());
	}
	/**
	 * 更加资源名获取对应资源id
	 * 
	 */

	public static int ResNameToResId(Context context, String name, String kind) {
		// getIdentifier returns 0 when no resource has that name and kind.
		return context.getResources().getIdentifier(name, kind,
				context.getPackageName());
	}
	public static String GetStringById(Context context, int nId) {
		return context.getResources().getString(nId);
	}
	public static float GetDim(Context context, int Id) {
		return context.getResources().getDimension(Id);
	}

	/**
	 * 呼叫浏览器访问链接
	 * 
	 */
	public static void CallBrowser(Context context, String URL) {
		Uri uri = Uri.parse(URL);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		// Throws ActivityNotFoundException if no app can handle the URI.
		context.startActivity(it);
	}
	//合并图片
		public static Bitmap MergeBitmap(Bitmap Back, Bitmap font, float fbackStartx,
				float fbackStarty) {
			// The result takes Back's size, so any part of font drawn past its edges is clipped.
			Bitmap result = Bitmap.createBitmap(Back.getWidth(), Back.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(result);
			c.drawBitmap(Back, 0, 0, null);
			c.drawBitmap(font, fbackStartx, fbackStarty, null);
			c.save(Canvas.ALL_SAVE_FLAG);
			c.restore();
			return result;
		}
		/**
		 * 释放Bitmap资源
		 * 
		 */
		public static void ClearBitmap(Bitmap bitmap) {
			// Skips null and already-recycled bitmaps, so calling this twice on the same bitmap is
			// harmless.
			if (bitmap != null) {

				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}

			}
		}
		/**
		 * 释放Bitmap数组资源
		 * 
		 */
		public static void ClearBitmaps(Bitmap[] bitmap) {
			if (bitmap != null) {
				// Null elements are fine because ClearBitmap checks each one.
				for (Bitmap bp : bitmap) {
					ClearBitmap(bp);
				}
			}
		}
	    /**
	     * @return 可用RAM
	     */
	    public static String getMemoryInfo(Context c){
	    	StringBuffer sb = new StringBuffer();
	        ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
	        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	        am.getMemoryInfo(mi);
	        // availMem is in bytes: shifting by 10 gives KiB and shifting by 20 gives MiB. For
	        // example, 536870912 gives 524288k and 512M.
	        sb.append("\u02a3\ufffd\ufffd\ufffd\u06b4\ufffd:").append(mi.availMem >> 10).append("k");
	        sb.append(" \u02a3\ufffd\ufffd\ufffd\u06b4\ufffd:").append(mi.availMem >> 20).append("M");
	        sb.append(" \ufffd\u01f7\ufffd\ufffd\ufffd\u06b4\ufffd:").append(mi.lowMemory);
	        sb.append("  ").append(DateUtil.GetTodayTimeStampString());
	        return sb.toString();
	    }
		public static void Log(String flag,String strlog) {
			Log.d(flag, strlog);
		}
		public static void Log(String strlog) {
			Log.d("LogFlag", strlog);
		}
		public static boolean isPaid(Context parent, Activity activity){
			// Reads "paymentsuccess" from a preference file named after the activity's package,
			// and returns false when it is absent.
			SharedPreferences para = parent.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
			return para.getBoolean("paymentsuccess", false);
		}
		public static boolean isPaid(Context parent, String preferencefile){
			SharedPreferences para = parent.getSharedPreferences(preferencefile, Context.MODE_PRIVATE);
			return para.getBoolean("paymentsuccess", false);
		}
}

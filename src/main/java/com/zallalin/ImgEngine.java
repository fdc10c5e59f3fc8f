/*
 * Bitmap helpers that resize, rotate, crop and overlay images, each returning a new bitmap, or the
 * input when no change is needed. Resizing and rotating reuse one Matrix field and reset it before
 * each use.
 */
package com.zallalin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class ImgEngine {
	private Matrix matrix = new Matrix();
	
	
	public Bitmap BitmapZoom(Bitmap bitmap, float newWidth, float newHeight) {
		Bitmap newBitmap = bitmap;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// If the size already matches, the original is returned. Otherwise the scale factors are
		// target over source, so 200x100 to 100x100 gives 0.5 and 1.0, and a filtered copy is
		// built.
		if (width != newWidth || height != newHeight) {
			matrix.reset();
			float scaleWidth = newWidth / width;
			float scaleHeight = newHeight / height;
			matrix.postScale(scaleWidth, scaleHeight);
			newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
					matrix, true);
		}
		return newBitmap;
	}
	
	public Bitmap BitmapScale(Bitmap bitmap, int angle) {
		Bitmap newBitmap = bitmap;
		// Rotates by angle degrees despite the name; a null bitmap or an angle of 0 returns the
		// input unchanged.
		if (bitmap == null || angle == 0) {
			return newBitmap;
		}
		matrix.reset();
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		matrix.postScale(1, 1);
		matrix.postRotate(angle);
		newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
				true);
		return newBitmap;
	}

	public Bitmap ClipBitmap(Bitmap bitmap, int x, int y, int width, int height) {
		return Bitmap.createBitmap(bitmap, x, y, width, height);
	}

	public Bitmap MergeBitmap(Bitmap bit, Bitmap bm, float x, float y) {

		// The result has bit's size in ARGB_8888. bm is drawn over it at (x, y), and any part
		// falling outside is clipped.
		Bitmap newb = Bitmap.createBitmap(bit.getWidth(), bit.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(newb);
		cv.drawBitmap(bit, 0, 0, null);
		cv.drawBitmap(bm, x, y, null);
		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();
		
		return newb;
	}
}

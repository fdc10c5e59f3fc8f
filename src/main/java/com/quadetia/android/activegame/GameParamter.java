/*
 * Decodes a named asset image into a Bitmap, returning null when neither the .png nor the .jpg
 * form of the name can be opened.
 */
package com.quadetia.android.activegame;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class GameParamter {
	public static Bitmap loadBitmap(Resources res,String fileName){
		Bitmap bmp = null;
		InputStream is=null;
		// A name without a png or jpg ending gets .png appended, and a jpg ending is swapped to
		// png, so "gplus/bg" and "gplus/bg.jpg" both start as "gplus/bg.png".
		if(!fileName.endsWith("png")&&!fileName.endsWith("jpg")){
			fileName+=".png";
		}else if(fileName.endsWith("jpg")){
			fileName=fileName.subSequence(0, fileName.length()-3)+"png";
		}
		// try the png first, then fall back to the jpg
		for(int i=0;i<2;i++)
		{
			try
			{
				is=res.getAssets().open(fileName);
			}
			catch(Exception e)
			{
				if(i!=0)
				{
					e.printStackTrace();
					return null;
				}
				fileName=fileName.subSequence(0, fileName.length()-3)+"jpg";	
			}
			if(is!=null)break;
		}
		try{
			bmp = BitmapFactory.decodeStream(is);
			is.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return bmp;
	}
}

/*
 * Font whose paint draws glyphs as outlines (stroke style) with an opaque black shadow of radius
 * 2, offset 2 pixels right and down.
 */
package com.gx.htower;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.Texture;

public class ShadowFont extends Font {

	public ShadowFont(Texture pTexture, Typeface pTypeface, float pSize,
			boolean pAntiAlias, int pColor) {
		super(pTexture, pTypeface, pSize, pAntiAlias, pColor);

        this.mPaint.setStyle(Paint.Style.STROKE);        
        this.mPaint.setShadowLayer(2, 2, 2, 0xFF000000);

	}

}

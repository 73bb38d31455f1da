/*
 * Shows timed overlays through a VrViewRender. Text and volume are drawn as views into a
 * VrSurfaceTexture built on the renderer's texture id; images go through useResBitmap instead.
 * Each set* call resets the renderer transform, applies the stored position and scale, and sets
 * endTime. draw(isleft) renders nothing after endTime, and for surface-texture content it waits
 * until updateTex succeeds. Static helpers render centered text into a bitmap and upload it to a
 * GL texture.
 */
package com.huawei.vrframework;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows a customized view (text, volume progress bar or image) through the VR framework.
 * Note that:
 * 1. text, volume and image stay for the designated milliseconds before vanishing;
 * 2. set the position and scale if needed.
 */
public class VrView {
	private VrViewRender vr;
	private VrSurfaceTexture vst;
	private Context mContext;
	private int mWidth, mHeight;
	/**
	 * true while surface-texture content has been posted but not yet latched.
	 */
	private boolean needUpdate;
	private static String TAG = "VrView";
	/**
	 * Wall-clock expiry in ms; 0 until a set* call, so draw does nothing before one.
	 */
	private long endTime;
	/**
	 * Position and scale are applied only by the next set* call, not to content already showing;
	 * defaults are 0, 0 and 0.5.
	 */
	private float mPosistionX;
	private float mPosistionY;
	private float mScale;
	
	public VrView(Context context, int width, int height) {
		mContext = context;
		mWidth = width;
		mHeight = height;
		needUpdate = false;
		mPosistionX = 0f;
		mPosistionY = 0f;
		mScale = 0.5f;
		init();
	}
	
	public void setText(String text, int time) {
		Log.i(TAG, "setText:" + text);
		vr.useSurfaceTexture(true);
		vr.resetMMatrix();
		vr.setPosition(mPosistionX, mPosistionY);
		vr.setScale(mScale);
		vst.resetState();
		// The context must be an Activity, or this cast throws ClassCastException.
		vst.drawText((Activity)mContext, text);
		// E.g. time 2000 at now T keeps the text visible until T + 2000.
		endTime = System.currentTimeMillis() + time;
		needUpdate = true;
	}
	
	public void setVolume(int volume, int time) {
		Log.i(TAG, "setVolumn:" + volume);
		vr.useSurfaceTexture(true);
		vr.resetMMatrix();
		vr.setPosition(mPosistionX, mPosistionY);
		vr.setScale(mScale);
		vst.resetState();
		vst.drawVolume((Activity)mContext, volume);
		endTime = System.currentTimeMillis() + time;
		needUpdate = true;
	}

	/**
	 * @param name
	 *            the name of the image to display
	 * @param time
	 *            display duration in milliseconds
	 */
	public void setImage(String name, int time) {
		Log.i(TAG, "setImage:" + name);
		vr.useSurfaceTexture(false);
		vr.resetMMatrix();
		vr.setPosition(mPosistionX, mPosistionY);
		vr.setScale(mScale);
		vr.useResBitmap(mContext, name);
		endTime = System.currentTimeMillis() + time;
		// Images skip the surface texture, so draw renders them without waiting for a latch.
		needUpdate = false;
	}

	public void setPosition(float x, float y) {
		mPosistionX = x;
		mPosistionY = y;
	}

	public void setScale(float scale) {
		mScale = scale;
	}
	public void draw(boolean isleft) {

		// Expired content is not drawn for either eye.
		if(System.currentTimeMillis() > endTime) return;
		
		if(vst != null && needUpdate) {
			// Until the UI thread finishes drawing, nothing is rendered. Once a frame is latched
			// the flag clears, so later frames draw without updating again.
			if(!vst.updateTex()) {
				return;
			}
			else {
				needUpdate = false;
			}
		}
		vr.draw(isleft);
	}

	private void init(){
		vr = new VrViewRender();
		vr.init();
		// The surface texture is built on the texture id the renderer supplies.
		vst = new VrSurfaceTexture(vr.getSTTextureId());
	}
	
	
	
	
	/**
	 * Uploads the drawCenterText bitmap to level 0, recycles it (texImage2D copies the pixels) and
	 * unbinds. Returns height / 18: a line height of 36 with scale 2 gives h 72 and 4.0.
	 */
	public static float loadTextToTexture(String string, int textSize, int textColor, int textureId) {
		Bitmap bmp = drawCenterText(string, textSize, textColor);
		int h = bmp.getHeight();
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
		bmp.recycle();
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		Log.i(TAG, "loadTextToTexture:" + string + " size:" + textSize +
				" textureID:" + textureId + " textColor:" + textColor + 
				" height:" + h + " scale:" + (float)h/18);
		return (float)h/18;
	}
	
	/**
	 * Repeats drawCenterText's sizing and returns {width, height} where one line is 0.12 units.
	 * Width comes from the first line only: lineWidth(0) / baseLineHeight * 0.12.
	 */
	public static float[] measureText(String string, int textSize) {
		String texStr = string;
		if (texStr == null || texStr.equals("")) {
			texStr = "NO STRING";
		}
		TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG
				| TextPaint.FAKE_BOLD_TEXT_FLAG);
		textPaint.setTextSize(textSize);

		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		int baseLineHeight = (int) Math.ceil(fontMetrics.descent
				- fontMetrics.ascent);
		// The base width is ten line heights; scale = ceil(sqrt(textWidth / baseWidth)) grows the
		// texture in both directions. E.g. line height 30 gives base 300; text 1000 px gives
		// sqrt(3.33) ≈ 1.83, so scale 2 and width 600.
		int baseLineWidth = baseLineHeight * 10;

		float initialTextWidth = textPaint.measureText(texStr);
		int specificTextureWidthScale = (int) Math.ceil(Math
				.sqrt((initialTextWidth / baseLineWidth)));
		int specificTextureWidth = baseLineWidth * specificTextureWidthScale;

		StaticLayout sl = new StaticLayout(texStr, textPaint,
				specificTextureWidth, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);

		float rw = (0.12f / baseLineHeight) * sl.getLineWidth(0);
		float rh = 0.12f * sl.getLineCount();
		return new float[] {rw, rh};
	}
	
	public static Bitmap drawCenterText(String texStr, int textSize,
			int texColor) {
		// Null or empty text is drawn as the placeholder "NO STRING", matching measureText.
		if (texStr == null || texStr.equals("")) {
			texStr = "NO STRING";
		}
		TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG
				| TextPaint.FAKE_BOLD_TEXT_FLAG);
		textPaint.setTextSize(textSize);
		textPaint.setColor(texColor);

		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		int baseLineHeight = (int) Math.ceil(fontMetrics.descent
				- fontMetrics.ascent);
		int baseLineWidth = baseLineHeight * 10;

		float initialTextWidth = textPaint.measureText(texStr);
		int specificTextureWidthScale = (int) Math.ceil(Math
				.sqrt((initialTextWidth / baseLineWidth)));
		int specificTextureWidth = baseLineWidth * specificTextureWidthScale;
		// Height holds scale lines, keeping a 10:1 aspect; the example above gives 600x60.
		int specificTextureHeight = baseLineHeight * specificTextureWidthScale;
		
		Bitmap bitmap = Bitmap.createBitmap(specificTextureWidth,
				specificTextureHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.save();
		StaticLayout sl = new StaticLayout(texStr, textPaint,
				bitmap.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
		// Center the text block vertically
		int yoffset = (specificTextureWidthScale - sl.getLineCount()) * baseLineHeight / 2;
		
		canvas.translate(0, yoffset);
		sl.draw(canvas);
		return bitmap;
	}
	
	/**
	 * Writes the bitmap as a PNG named after name in the sdcard directory; the quality argument
	 * does not affect PNG, and I/O errors are printed and swallowed.
	 */
	public static void saveBitmap(String name, Bitmap bitmap) {
		File file = new File("/sdcard/"+ name +".png");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}

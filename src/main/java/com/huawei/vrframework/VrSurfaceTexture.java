/*
 * Renders Android views into its own Surface so they become the contents of this SurfaceTexture.
 * drawToast, drawText and drawVolume post a DrawThread subclass to the activity's UI thread; it
 * lays the view out at 360x360, sizes the buffer to match, and draws into mSurface. mDrawOver is
 * cleared when each draw starts and set when it ends. updateTex latches a frame with
 * updateTexImage only once the flag is set, so callers poll it until it returns true.
 */
package com.huawei.vrframework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class VrSurfaceTexture extends SurfaceTexture{
	public Surface mSurface;
	public int mWidth, mHeight;
	/**
	 * volatile so a write from the UI thread is seen by whichever thread polls updateTex.
	 */
	public volatile boolean mDrawOver = false;

	/**
	 * A Runnable, not a Thread: run executes on the UI thread via runOnUiThread.
	 */
	public abstract class DrawThread implements Runnable {
		protected static  final String TAG = "DrawVolume";
		public Activity mActivity;
		public VrSurfaceTexture mTexure;

		public DrawThread(VrSurfaceTexture tex, Activity act){
			mTexure = tex;
			mActivity = act;
		}

		@Override
		public void run() {
			mTexure.mDrawOver = false;
			Surface _surface = mTexure.mSurface;
			// Fixed 360x360 layout, independent of mWidth and mHeight, so the buffer set below is
			// 360x360.
			int width = 360, height = 360;
			View v = getView();
			v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			v.layout(0, 0, width, height);
			mTexure.setDefaultBufferSize(v.getWidth(), v.getHeight());
			
			try{
			Canvas canvas = _surface.lockCanvas(null);
			// Clears to fully transparent so earlier content does not show around the new view.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			v.draw(canvas);
			_surface.unlockCanvasAndPost(canvas);
			
			Log.i(TAG, "Draw over!");
			}
			catch (Exception e) {
				Log.d(TAG, "exception11");
			}
			mTexure.mDrawOver = true;
		}
		
		public abstract View getView();
	}
	
	public class VolumeThread extends DrawThread {

		private int mVolume;
		private View mView;

		public VolumeThread(VrSurfaceTexture tex, Activity act){
			super(tex, act);
		}

		public VolumeThread(VrSurfaceTexture tex, Activity act, int volume) {
			super(tex, act);
			mVolume = volume;
		}

		public void setVolume(int num) {
			mVolume = num;
		}
		@Override
		public View getView() {
			// The view is created once per VolumeThread; each drawVolume builds a new thread, so
			// each draw gets a fresh view.
			if(mView == null){
				mView = new VolumnView(mActivity.getApplicationContext());
			}
			((VolumnView)mView).setProgress(mVolume);
			return mView;
		}	
	}
	
	public class TextViewThread extends DrawThread {

		public String mText;

		public TextViewThread(VrSurfaceTexture tex, Activity act, String text){
			super(tex, act);
			mText = text;
		}

		@Override
		public View getView() {
			// A new 12sp red, centered TextView on every call.
			TextView tv = new TextView(mActivity);
			tv.setTextSize(12);
			tv.setTextColor(Color.RED);
			tv.setGravity(Gravity.CENTER);
			tv.setText(mText);
			return tv;
		}	
	}
	@SuppressLint("ShowToast") 
	public class ToastThread extends DrawThread {
		
		public String mText;
		public Toast mToast;

		public ToastThread(VrSurfaceTexture tex, Activity act) {
			super(tex, act);
		}

		public ToastThread(VrSurfaceTexture tex, Activity act, String text){
			super(tex, act);
			mText = text;
		}

		public void setText(String text) {
			mText = text;
		}
		
		@Override
		public View getView() {
			if(mToast == null) {
				// The toast serves only as a view source; nothing here calls show().
				mToast = Toast.makeText(mActivity.getApplicationContext(), mText, Toast.LENGTH_SHORT);
			}
			else {
				mToast.setText(mText);
			}
			return mToast.getView();
		}
	}

	public VrSurfaceTexture(int id) {
		super(id);
		// This Surface feeds the texture, so canvas draws in run land in it.
		mSurface = new Surface(this);
	}

	public void drawToast(Activity act, String text) {
		act.runOnUiThread(new ToastThread(this, act, text));
	}

	public void drawText(Activity act, String text) {
		act.runOnUiThread(new TextViewThread(this, act, text));
	}

	public void drawVolume(Activity act, int vol) {
		act.runOnUiThread(new VolumeThread(this, act, vol));
	}

	public void resetState(){
		mDrawOver = false;
	}

	/**
	 * Returns false until the posted draw has finished, and true after latching the newest frame.
	 */
	public boolean updateTex() {
		if(mDrawOver){
			updateTexImage();
			return true;
		}
		return false;
	}
}

/*
 * Paints a dark gray track over the middle 80 % of the width and 10 % of the height, then a white
 * fill from its left edge whose length is mProgress out of the music stream's maximum volume.
 */
package com.huawei.vrframework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.view.View;

/**
 * Draws the volume set by setProgress as a horizontal bar, full at the music stream's maximum.
 */
public class VolumnView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mMax;
    private int mProgress;

    public VolumnView(Context context) {
        super(context);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        // invalidate schedules onDraw for a later pass rather than drawing now.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getWidth() * 0.1f, right = getWidth() * 0.9f;
        float top = getHeight() * 0.45f, bottom = getHeight() * 0.55f;
        mPaint.setColor(Color.DKGRAY);
        canvas.drawRect(left, top, right, bottom, mPaint);
        mPaint.setColor(Color.WHITE);
        // For a 1000 px wide view with a maximum of 15 and progress 5, the fill ends at 100 + 800
        // * 5 / 15 ≈ 366.7 px; the division is in float because the product is already float.
        canvas.drawRect(left, top, left + (right - left) * mProgress / mMax, bottom, mPaint);
    }
}

/*
 * Robolectric tests of VrView. Each test builds a VrActivity, wraps it in a 360 by 360 VrView, and
 * drives it through its setters and draw. Results are read through reflection (needUpdate, the vr
 * renderer's flags and model matrix) or from counting "Draw over!" lines logged under DrawVolume.
 * The last two tests use native graphics so that bitmaps hold real pixels.
 */
package com.huawei.vrframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.view.View;

import com.huawei.vrhost.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VrViewTest {
    private Activity activity;
    private VrView view;

    @Before
    public void setUp() {
        Host.install(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(VrActivity.class).setup().get();
        view = new VrView(activity, 360, 360);
    }

    /**
     * Reads a private field by name; T is inferred from the assignment, so a field of another type
     * fails with ClassCastException at the caller.
     */
    private <T> T field(Object owner, String name) {
        return ReflectionHelpers.getField(owner, name);
    }

    private int framesDrawn() {
        int frames = 0;
        // Each "Draw over!" line under DrawVolume counts as one frame; Robolectric clears
        // ShadowLog between tests, so only this test's frames count.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DrawVolume")) {
            frames += item.msg.equals("Draw over!") ? 1 : 0;
        }
        return frames;
    }

    @Test
    public void textIsDrawnIntoTheSurfaceThenOnTheQuad() {
        view.setPosition(0.2f, -0.1f);
        view.setScale(0.8f);
        view.setText("Hello", 1000);
        VrViewRender render = field(view, "vr");
        assertEquals(1, framesDrawn());
        view.draw(true);
        assertFalse((Boolean) field(view, "needUpdate"));
        assertTrue((Boolean) field(render, "mUseSurfaceTexture"));
        float[] model = field(render, "mMMatrix");
        // Scale 0.8 is expected on the diagonal entries 0 and 5, and the position (0.2, -0.1) on
        // entries 12 and 13, the translation slots of a column-major 4 by 4 matrix.
        assertEquals(0.8f, model[0], 1e-6f);
        assertEquals(0.8f, model[5], 1e-6f);
        assertEquals(0.2f, model[12], 1e-6f);
        assertEquals(-0.1f, model[13], 1e-6f);
    }

    @Test
    public void drawWaitsForTheFrameAndStopsAfterTheDisplayTime() throws Exception {
        view.setVolume(5, 1000);
        VrSurfaceTexture texture = field(view, "vst");
        texture.resetState();
        view.draw(false);
        assertTrue((Boolean) field(view, "needUpdate"));
        view.setText("Bye", 20);
        // Sleeping 40 ms outlasts the 20 ms display time given to setText, yet the next
        // draw(false) is still expected to leave needUpdate set.
        Thread.sleep(40);
        view.draw(false);
        assertTrue((Boolean) field(view, "needUpdate"));
        texture.drawToast(activity, "Hi");
        assertEquals(3, framesDrawn());
    }

    @Test
    public void imageComesFromTheAppsDrawable() {
        view.setImage("app_icon", 1000);
        assertFalse((Boolean) field(view, "needUpdate"));
        assertFalse((Boolean) field(field(view, "vr"), "mUseSurfaceTexture"));
        assertTrue(ShadowLog.getLogsForTag("VrViewRender").isEmpty());
    }

    /**
     * Native graphics mode makes Canvas paint real pixels into the Bitmap, so getPixel reflects
     * what the bar drew.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void volumeBarFollowsTheMusicVolume() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        VolumnView bar = new VolumnView(activity);
        bar.setProgress(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2);
        bar.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 360, 360);
        Bitmap bitmap = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        // x=100 lies left of the middle of the 360-pixel bar and x=300 lies right of it, so at
        // half volume the first point is expected white and the second dark gray.
        assertEquals(Color.WHITE, bitmap.getPixel(100, 180));
        assertEquals(Color.DKGRAY, bitmap.getPixel(300, 180));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textTextureGrowsWithTheTextWidth() {
        Bitmap empty = VrView.drawCenterText("", 24, Color.RED);
        Bitmap placeholder = VrView.drawCenterText("NO STRING", 24, Color.RED);
        // Empty text is expected to give a bitmap as wide as the "NO STRING" one, with red pixels
        // on its middle row, so it is not blank.
        assertEquals(placeholder.getWidth(), empty.getWidth());
        assertEquals(10 * empty.getHeight(), empty.getWidth());
        boolean red = false;
        for (int x = 0; x < empty.getWidth(); x++) {
            red |= empty.getPixel(x, empty.getHeight() / 2) != 0;
        }
        assertTrue(red);

        String longText = "The quick brown fox jumps over the lazy dog. ".repeat(6);
        Bitmap wide = VrView.drawCenterText(longText, 24, Color.RED);
        assertEquals(10 * wide.getHeight(), wide.getWidth());
        assertEquals(0, wide.getHeight() % empty.getHeight());
        assertTrue(wide.getHeight() > empty.getHeight());

        float[] size = VrView.measureText(null, 24);
        // For size 24, a null text is expected to measure 0.12 high and between 0.12 and 1.2 wide,
        // 1.2 being ten times the height, the same 10:1 limit the bitmaps keep.
        assertEquals(0.12f, size[1], 1e-6f);
        assertTrue(size[0] > 0.12f && size[0] < 1.2f);
        assertTrue(VrView.measureText(longText, 24)[1] > 0.12f);
        assertEquals(empty.getHeight() / 18f, VrView.loadTextToTexture("", 24, Color.RED, 3), 1e-6f);
    }
}

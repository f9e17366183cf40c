/*
 * Robolectric tests for the crop screen. openPicture writes a coloured PNG to the cache and opens
 * CutActivity on its file URI. Taps and drags then change the crop window, and done reads the
 * result from the static croppedBitmap. Red encodes the source x and green the source y, so a
 * crop's first pixel shows where in the source it starts.
 */
package com.peldezo.pottos.blur.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.belarus.croatia.blur.image.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The crop screen on a 320 x 160 picture whose red is x and whose green is y, shown at
 * full size on the 320 px wide screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CutActivityTest {

    private static CutActivity openPicture() throws Exception {
        Bitmap picture = Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 160; y++) {
            for (int x = 0; x < 320; x++) {
                // Red spreads x over 0 to 255: x = 319 gives 255 and x = 160 gives 127. Green is y
                // itself, which fits because y stays below 160.
                picture.setPixel(x, y, Color.rgb(x * 255 / 319, y, 0));
            }
        }
        File file = Screens.writeImage(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png"),
                picture, Bitmap.CompressFormat.PNG);
        // These are the same extras AddPhotoTest sees the quick blur screen send for a gallery
        // pick.
        Intent intent = new Intent().putExtra("key_uri", Uri.fromFile(file)).putExtra("from", false);
        return Robolectric.buildActivity(CutActivity.class, intent).setup().get();
    }

    private static Bitmap done(CutActivity activity) {
        activity.findViewById(R.id.done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        return CutActivity.croppedBitmap;
    }

    private static int sourceX(Bitmap crop, int x) {
        // Inverts the red encoding. The integer division above loses up to one pixel: red 127 maps
        // back to 159 for x = 160, hence the delta of 1 in the checks.
        return Math.round(Color.red(crop.getPixel(x, 0)) * 319 / 255f);
    }

    @Test
    public void squareAndRatioCropTheSourcePixels() throws Exception {
        CutActivity square = openPicture();
        square.findViewById(R.id.square).performClick();
        Bitmap crop = done(square);
        // On the 320 x 160 picture, a square takes the full height of 160, centred, so it starts
        // at x = (320 - 160) / 2 = 80 and y = 0.
        assertEquals(160, crop.getWidth());
        assertEquals(160, crop.getHeight());
        assertEquals(80, sourceX(crop, 0), 1);
        assertEquals(0, Color.green(crop.getPixel(0, 0)));

        CutActivity ratio = openPicture();
        ratio.findViewById(R.id.ratio15).performClick();
        crop = done(ratio);
        assertEquals(16 / 9f, crop.getWidth() / (float) crop.getHeight(), 0.02f);
        // A 16:9 window at full width would need 180 rows, more than 160, so the height limits it:
        // 160 * 16 / 9 = 284.4 wide, centred at (320 - 284) / 2 = 18.
        assertEquals(284, crop.getWidth(), 1);
        assertEquals(18, sourceX(crop, 0), 1);
    }

    @Test
    public void dragsMoveTheWindowAndResizeItInRatio() throws Exception {
        CutActivity activity = openPicture();
        activity.findViewById(R.id.square).performClick();
        View view = activity.findViewById(R.id.cropimage);
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        // Dragging from the centre 40 px to the right moves the 160 square from x = 80 to x = 120.
        Screens.drag(view, cx, cy, cx + 40, cy);
        // Grabs the window's top right corner, 120 right of and 80 above the centre, and pulls it
        // 40 left and 20 down. Keeping the square, the window shrinks to 120 with its bottom left
        // fixed, so it starts at x = 120 and its top at y = 40.
        Screens.drag(view, cx + 40 + 80, cy - 80, cx + 40 + 40, cy - 60);
        Bitmap crop = done(activity);
        assertEquals(120, sourceX(crop, 0), 1);
        assertEquals(120, crop.getWidth(), 1);
        assertEquals(120, crop.getHeight(), 1);
        assertEquals(40, Color.green(crop.getPixel(0, 0)), 1);
    }

    @Test
    public void backCancelsAndAMissingImageIsRefused() throws Exception {
        CutActivity back = openPicture();
        // Back finishes the screen with RESULT_CANCELED, not OK.
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());

        // Reset first, so the null check shows the tap stored nothing. Without an image URI, done
        // refuses with a toast and the result stays canceled.
        CutActivity.croppedBitmap = null;
        CutActivity empty = Robolectric.buildActivity(CutActivity.class).setup().get();
        empty.findViewById(R.id.done).performClick();
        assertNull(CutActivity.croppedBitmap);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
        assertEquals(empty.getString(R.string.picUpImg), ShadowToast.getTextOfLatestToast());
    }
}

package com.peldezo.pottos.blur.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.belarus.croatia.blur.image.R;
import com.peldezo.pottos.blur.image.customview.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 7: point blur on the bundled image, whose yellow disc has its centre at (120, 107) of the
 * fitted picture.
 */
@RunWith(RobolectricTestRunner.class)
public class PointBlurTest {

    private static PointBlurActivity open() throws InterruptedException {
        final PointBlurActivity activity = Robolectric.buildActivity(PointBlurActivity.class).setup().get();
        Screens.idleUntil(() -> activity.touchImageView.saveCount == 1);
        return activity;
    }

    private static float[] onScreen(TouchImageView view, float x, float y) {
        float[] point = {x, y};
        view.getImageMatrix().mapPoints(point);
        return point;
    }

    private static int centreDistance(Bitmap a, Bitmap b) {
        return Screens.channelDistance(a.getPixel(120, 107), b.getPixel(120, 107));
    }

    @Test
    public void strokeRevealsTheSourceAndUndoBlursItAgain() throws Exception {
        final PointBlurActivity activity = open();
        final TouchImageView view = activity.touchImageView;
        assertEquals(0, Screens.differingPixels(view.drawBitmap, PointBlurActivity.blurredBitmap));
        assertTrue(centreDistance(view.drawBitmap, PointBlurActivity.sourceBitmap) > 60);

        float[] from = onScreen(view, 60, 107);
        float[] to = onScreen(view, 180, 107);
        Screens.drag(view, from[0], from[1], to[0], to[1]);
        assertTrue(centreDistance(view.drawBitmap, PointBlurActivity.sourceBitmap) < 16);
        Screens.idleUntil(() -> view.saveCount == 2);

        activity.findViewById(R.id.undo).performClick();
        assertEquals(1, view.saveCount);
        assertTrue(centreDistance(view.drawBitmap, PointBlurActivity.blurredBitmap) < 16);
    }

    @Test
    public void sliderAndPinchSetTheBrush() throws Exception {
        PointBlurActivity activity = open();
        TouchImageView view = activity.touchImageView;
        PointBlurActivity.widthSeekBar.setProgress(150);
        assertEquals(200f, view.brushSize, 0.01f);

        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT};
        for (int i = 0; i < actions.length; i++) {
            float spread = 40 + 40 * Math.min(i, 4);
            coords[0].x = 160 - spread;
            coords[1].x = 160 + spread;
            coords[0].y = coords[1].y = 150;
            MotionEvent event = MotionEvent.obtain(0, i * 20, actions[i], i == 0 ? 1 : 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            view.dispatchTouchEvent(event);
        }
        assertTrue(view.zoom > 1.5f);
        assertEquals(200f / view.zoom, view.brushSize, 0.01f);
    }

    @Test
    public void moveModePansWithoutPainting() throws Exception {
        PointBlurActivity activity = open();
        TouchImageView view = activity.touchImageView;
        activity.findViewById(R.id.move).performClick();
        assertEquals(1, view.touchMode);
        assertTrue(activity.findViewById(R.id.move).isSelected());

        float[] before = new float[9];
        view.getImageMatrix().getValues(before);
        Screens.drag(view, 100, 150, 150, 150);
        float[] after = new float[9];
        view.getImageMatrix().getValues(after);
        assertEquals(before[Matrix.MTRANS_X] + 50, after[Matrix.MTRANS_X], 0.5f);
        assertEquals(0, Screens.differingPixels(view.drawBitmap, PointBlurActivity.blurredBitmap));

        activity.findViewById(R.id.move).performClick();
        assertEquals(0, view.touchMode);
    }

    @Test
    public void saveWritesAJpegAndOpensShare() throws Exception {
        Screens.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PointBlurActivity activity = open();
        activity.findViewById(R.id.save).performClick();
        SaveTest.assertSavedAndShared(activity);
    }

    @Test
    public void cameraDeniedForGoodOffersTheSettingsAndBackReturns() throws Exception {
        PointBlurActivity activity = open();
        activity.onRequestPermissionsResult(104, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA}, new int[]{0, -1});
        assertEquals(activity.getString(R.string.camera_permission),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Screens.assertLeftFor(activity, MainActivity.class);
    }
}

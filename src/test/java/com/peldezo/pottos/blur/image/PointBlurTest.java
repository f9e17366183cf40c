/*
 * Exercises PointBlurActivity's TouchImageView: strokes that reveal the sharp source over the
 * blurred copy, undo, brush size from the slider and from pinch zoom, the zoom floor, panning,
 * move mode, saving and the camera dialog. Touches are built as MotionEvents and sent straight to
 * the view. Picture positions are first mapped through the image matrix, so they land on the same
 * picture pixels at any fit, zoom or pan. Pixel checks compare drawBitmap with the activity's
 * static source and blurred bitmaps at the disc centre.
 */
package com.peldezo.pottos.blur.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
 * Point blur on the bundled image, whose yellow disc has its centre at (120, 107) of the
 * fitted picture.
 */
@RunWith(RobolectricTestRunner.class)
public class PointBlurTest {

    private static PointBlurActivity open() throws InterruptedException {
        final PointBlurActivity activity = Robolectric.buildActivity(PointBlurActivity.class).setup().get();
        // saveCount reaching 1 is taken as the sign that the first picture is loaded and stored.
        // idleUntil sleeps 50 ms and idles the main looper up to 600 times, about 30 seconds,
        // before failing.
        Screens.idleUntil(() -> activity.touchImageView.saveCount == 1);
        return activity;
    }

    private static float[] onScreen(TouchImageView view, float x, float y) {
        float[] point = {x, y};
        // mapPoints rewrites the array in place from picture to view coordinates, so (120, 107)
        // becomes wherever the disc centre sits on screen.
        view.getImageMatrix().mapPoints(point);
        return point;
    }

    private static int centreDistance(Bitmap a, Bitmap b) {
        // Only the disc-centre pixel is compared, by its largest single channel difference, with
        // alpha counted as a channel.
        return Screens.channelDistance(a.getPixel(120, 107), b.getPixel(120, 107));
    }

    /**
     * Two fingers about (160, 150), twice the given spreads apart: the first goes down, the second
     * joins, they move through the rest, and the second lifts at the last while the first stays.
     */
    private static void pinch(TouchImageView view, float... spreads) {
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // Gives the second finger its own id; the first keeps the id of a fresh PointerProperties.
        properties[1].id = 1;
        // Sends spreads.length + 1 events. For 40, 80, 120, 160, 200 that is: i 0 DOWN at 40, i 1
        // POINTER_DOWN at 80, i 2 to 4 MOVE at 120, 160, 200, and i 5 POINTER_UP, whose index is
        // clamped to the last spread, 200.
        for (int i = 0; i <= spreads.length; i++) {
            // 1 shifted by ACTION_POINTER_INDEX_SHIFT names pointer index 1, the second finger, as
            // the one going down or up.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 1 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT
                    : i < spreads.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            float spread = spreads[Math.min(i, spreads.length - 1)];
            coords[0].x = 160 - spread;
            coords[1].x = 160 + spread;
            coords[0].y = coords[1].y = 150;
            // Pointer count 1 on the first event means only coords[0] is read then. Event time
            // advances 20 ms per event.
            MotionEvent event = MotionEvent.obtain(0, i * 20, action, i == 0 ? 1 : 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            view.dispatchTouchEvent(event);
        }
    }

    @Test
    public void strokeRevealsTheSourceAndUndoBlursItAgain() throws Exception {
        final PointBlurActivity activity = open();
        final TouchImageView view = activity.touchImageView;
        // Before any stroke, the drawing equals the blurred copy pixel for pixel, and its centre
        // is over 60 away from the source in some channel.
        assertEquals(0, Screens.differingPixels(view.drawBitmap, PointBlurActivity.blurredBitmap));
        assertTrue(centreDistance(view.drawBitmap, PointBlurActivity.sourceBitmap) > 60);

        // The stroke runs along the disc's row from x 60 to 180 in picture coordinates, through
        // the centre at 120.
        float[] from = onScreen(view, 60, 107);
        float[] to = onScreen(view, 180, 107);
        Screens.drag(view, from[0], from[1], to[0], to[1]);
        // Within 16 of the source means the sharp disc was revealed. The wait for saveCount 2
        // shows that the stroke was stored as a second state, which undo goes back from.
        assertTrue(centreDistance(view.drawBitmap, PointBlurActivity.sourceBitmap) < 16);
        Screens.idleUntil(() -> view.saveCount == 2);

        activity.findViewById(R.id.undo).performClick();
        // Undo drops back to one saved state, and the centre returns close to the blurred copy.
        assertEquals(1, view.saveCount);
        assertTrue(centreDistance(view.drawBitmap, PointBlurActivity.blurredBitmap) < 16);
    }

    @Test
    public void sliderAndPinchSetTheBrush() throws Exception {
        PointBlurActivity activity = open();
        TouchImageView view = activity.touchImageView;
        PointBlurActivity.widthSeekBar.setProgress(150);
        // Progress 150 must give a brush size of 200; the slider mapping is checked at this one
        // point only.
        assertEquals(200f, view.brushSize, 0.01f);

        pinch(view, 40, 80, 120, 160, 200);
        assertTrue(view.zoom > 1.5f);
        // Spreading the fingers from 40 to 200 zooms past 1.5, and the brush size becomes 200
        // divided by the zoom: at zoom 2 it is 100.
        assertEquals(200f / view.zoom, view.brushSize, 0.01f);
    }

    @Test
    public void pinchStopsAtTheFittedSize() throws Exception {
        TouchImageView view = open().touchImageView;
        float[] before = new float[9];
        view.getImageMatrix().getValues(before);
        // Spreads shrinking from 200 to 100 try to zoom below the fitted size. Zoom stays 1 and
        // all nine matrix values stay within 0.01, so the picture neither shrinks nor shifts.
        pinch(view, 200, 190, 150, 100);
        float[] after = new float[9];
        view.getImageMatrix().getValues(after);
        assertEquals(1f, view.zoom, 0.001f);
        assertArrayEquals(before, after, 0.01f);
    }

    @Test
    public void strokeAfterAPinchAndPanLandsUnderTheFinger() throws Exception {
        TouchImageView view = open().touchImageView;
        pinch(view, 40, 80, 120, 160, 200);
        // The first finger stays down and pans the zoomed image.
        for (int step = 0; step <= 5; step++) {
            // x -40 is where the pinch left the first finger, 160 minus the last spread of 200.
            // The moves continue its track from y 150 down to 300.
            Screens.touch(view, MotionEvent.ACTION_MOVE, -40, 150 + 30 * step);
        }
        // Lifting ends the pan gesture before the stroke starts.
        Screens.touch(view, MotionEvent.ACTION_UP, -40, 300);

        // A short stroke from 110 to 130, mapped through the matrix as it stands after zoom and
        // pan, must still reveal the centre. This holds only if touches are read with the current
        // zoom and pan.
        float[] from = onScreen(view, 110, 107);
        float[] to = onScreen(view, 130, 107);
        Screens.drag(view, from[0], from[1], to[0], to[1]);
        assertTrue(centreDistance(view.drawBitmap, PointBlurActivity.sourceBitmap) < 16);
    }

    @Test
    public void strokeTowardThePreviewSlidesItAway() throws Exception {
        TouchImageView view = open().touchImageView;
        // The drag heads from (250, 300) toward the top-left corner. The preview must get an
        // animation and stop being on top.
        Screens.drag(view, 250, 300, 20, 20);
        assertNotNull(PointBlurActivity.previewImage.getAnimation());
        assertFalse(view.isPreviewOnTop);
    }

    @Test
    public void moveModePansWithoutPainting() throws Exception {
        PointBlurActivity activity = open();
        TouchImageView view = activity.touchImageView;
        activity.findViewById(R.id.move).performClick();
        // touchMode 1 is move mode and 0 painting; the button shows the mode through isSelected.
        assertEquals(1, view.touchMode);
        assertTrue(activity.findViewById(R.id.move).isSelected());

        float[] before = new float[9];
        view.getImageMatrix().getValues(before);
        Screens.drag(view, 100, 150, 150, 150);
        float[] after = new float[9];
        view.getImageMatrix().getValues(after);
        // A 50-pixel horizontal drag must shift MTRANS_X by 50, within half a pixel, while the
        // drawing stays identical to the blurred copy, so nothing was painted.
        assertEquals(before[Matrix.MTRANS_X] + 50, after[Matrix.MTRANS_X], 0.5f);
        assertEquals(0, Screens.differingPixels(view.drawBitmap, PointBlurActivity.blurredBitmap));

        // A second click toggles back to painting.
        activity.findViewById(R.id.move).performClick();
        assertEquals(0, view.touchMode);
    }

    @Test
    public void saveWritesAJpegAndOpensShare() throws Exception {
        // Storage is granted before opening, so the save click writes at once; no confirm dialog
        // is clicked here, unlike quick blur.
        Screens.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PointBlurActivity activity = open();
        activity.findViewById(R.id.save).performClick();
        SaveTest.assertSavedAndShared(activity);
    }

    @Test
    public void cameraDeniedForGoodOffersTheSettingsAndBackReturns() throws Exception {
        PointBlurActivity activity = open();
        // Request code 104 with storage granted (0) and camera denied (-1). No rationale is set on
        // the shadow package manager, and the camera-permission dialog must follow.
        activity.onRequestPermissionsResult(104, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA}, new int[]{0, -1});
        assertEquals(activity.getString(R.string.camera_permission),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Back, sent through onKeyDown, returns to MainActivity and finishes this screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Screens.assertLeftFor(activity, MainActivity.class);
    }
}

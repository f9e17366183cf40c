/*
 * Checks QuickBlurActivity: the five preview blurs its background task renders, the blur-type and
 * tab buttons, and the overlay whose alpha leaves a sharp circle or band that touch moves or
 * turns. blurred() is the shared entry point, also used by SaveTest; it waits for the previews
 * before any test reads bitmaps. Overlay checks read the alpha of the bitmap shown in
 * overlay_image, each after a Screens.draw that runs the drawing view's onDraw.
 */
package com.peldezo.pottos.blur.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.belarus.croatia.blur.image.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Quick blur on the bundled image.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickBlurTest {

    /**
     * QuickBlurActivity once its first BlurTask has filled the previews.
     */
    static QuickBlurActivity blurred() throws InterruptedException {
        final QuickBlurActivity activity = Robolectric.buildActivity(QuickBlurActivity.class).setup().get();
        // img55 getting a drawable is taken as the last preview being filled; idleUntil gives it
        // about 30 seconds.
        Screens.idleUntil(() -> ((ImageView) activity.findViewById(R.id.img55)).getDrawable() != null);
        return activity;
    }

    private static int overlayAlpha(QuickBlurActivity activity, int x, int y) {
        // Alpha 0 means the overlay is cleared there, showing the sharp picture, and 255 means
        // fully opaque. The tests index this bitmap with the drawing view's coordinates.
        return Color.alpha(Screens.shown(activity, R.id.overlay_image).getPixel(x, y));
    }

    @Test
    public void rendersFiveDifferentBlurs() throws Exception {
        QuickBlurActivity activity = blurred();
        Bitmap source = activity.sourceBitmap;
        int[] previews = {R.id.img11, R.id.img22, R.id.img33, R.id.img44, R.id.img55};
        for (int i = 0; i < previews.length; i++) {
            Bitmap variant = Screens.shown(activity, previews[i]);
            // Each preview must differ from the source, and from every earlier preview, in more
            // pixels than one row holds (the source width). The inner loop visits each pair once,
            // so no two of the five blurs match.
            assertTrue(Screens.differingPixels(variant, source) > source.getWidth());
            for (int j = 0; j < i; j++) {
                assertTrue(Screens.differingPixels(variant, Screens.shown(activity, previews[j])) > source.getWidth());
            }
        }
    }

    @Test
    public void blurTypeButtonShowsItsVariantAndSlider() throws Exception {
        QuickBlurActivity activity = blurred();
        activity.findViewById(R.id.imag_blur_pixl).performClick();

        assertTrue(activity.findViewById(R.id.imag_blur_pixl).isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.seek_pixcel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.seek_line).getVisibility());
        // The pixel blur button selects itself, shows seek_pixcel, hides seek_line, and puts
        // exactly pixelBlurBitmap in the overlay.
        assertEquals(0, Screens.differingPixels(Screens.shown(activity, R.id.overlay_image), activity.pixelBlurBitmap));
    }

    @Test
    public void circleKeepsASharpHoleThatTouchMoves() throws Exception {
        QuickBlurActivity activity = blurred();
        View circle = activity.findViewById(R.id.drawView);
        int cx = circle.getWidth() / 2;
        int cy = circle.getHeight() / 2;
        Screens.draw(circle);
        // Right after setup the circle is centred: its centre is clear and the corner pixel (2, 2)
        // is fully opaque.
        assertEquals(0, overlayAlpha(activity, cx, cy));
        assertEquals(255, overlayAlpha(activity, 2, 2));

        // The drag goes from 20 right of the centre to 80 left of it, a 100-pixel move. The hole
        // must then be at cx - 80, and a point 40 right of the old centre regains some opacity.
        Screens.drag(circle, cx + 20, cy, cx - 80, cy);
        Screens.draw(circle);
        assertEquals(0, overlayAlpha(activity, cx - 80, cy));
        assertTrue(overlayAlpha(activity, cx + 40, cy) > 0);
    }

    @Test
    public void bandKeepsASharpStripThatTouchMoves() throws Exception {
        QuickBlurActivity activity = blurred();
        // The linear tab swaps the circle view for the band view.
        activity.findViewById(R.id.tvLinear).performClick();
        View band = activity.findViewById(R.id.drawRectView);
        assertEquals(View.VISIBLE, band.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.drawView).getVisibility());
        Screens.draw(band);
        int cx = band.getWidth() / 2;
        int cy = band.getHeight() / 2;
        // At the left edge, the band's middle row is clear, and the row 75 above is not fully
        // opaque.
        assertEquals(0, overlayAlpha(activity, 2, cy));
        assertTrue(overlayAlpha(activity, 2, cy - 75) < 255);

        // A drag from cy + 20 to cy + 60 must leave row cy + 60 clear at the left edge, while row
        // cy - 75 turns fully opaque, so the strip moved down.
        Screens.drag(band, cx, cy + 20, cx, cy + 60);
        Screens.draw(band);
        assertEquals(0, overlayAlpha(activity, 2, cy + 60));
        assertEquals(255, overlayAlpha(activity, 2, cy - 75));
    }

    @Test
    public void bandTurnsWithTheFingerAroundItsCentre() throws Exception {
        QuickBlurActivity activity = blurred();
        activity.findViewById(R.id.tvLinear).performClick();
        View band = activity.findViewById(R.id.drawRectView);
        Screens.draw(band);
        int cx = band.getWidth() / 2;
        int cy = band.getHeight() / 2;
        // The touches come through the window, as a finger's do, and the band sits below the bar.
        int[] at = new int[2];
        // The band's offset in the window turns band coordinates into decor-view coordinates.
        // at[1] > 0 makes sure that offset is not zero, so window and view coordinates really
        // differ in this test.
        band.getLocationInWindow(at);
        assertTrue(at[1] > 0);
        View window = activity.getWindow().getDecorView();
        Screens.touch(window, MotionEvent.ACTION_DOWN, at[0] + cx + 100, at[1] + cy);
        // The finger starts 100 right of the centre and moves around a circle of radius 100 in
        // steps of π/18 (10 degrees). Nine steps end straight above the centre; y grows downward,
        // hence the minus on the sine.
        for (int step = 1; step <= 9; step++) {
            double turn = step * Math.PI / 18;
            Screens.touch(window, MotionEvent.ACTION_MOVE, at[0] + cx + (float) (100 * Math.cos(turn)), at[1] + cy - (float) (100 * Math.sin(turn)));
        }
        Screens.touch(window, MotionEvent.ACTION_UP, at[0] + cx, at[1] + cy - 100);
        Screens.draw(band);
        // After the quarter turn the band stands upright through the centre: the top and bottom
        // rows at cx are clear, and the left edge at cy is opaque.
        assertEquals(0, overlayAlpha(activity, cx, 2));
        assertEquals(0, overlayAlpha(activity, cx, band.getHeight() - 2));
        assertEquals(255, overlayAlpha(activity, 2, cy));
    }

    @Test
    public void sliderSetsTheOverlayAlpha() throws Exception {
        QuickBlurActivity activity = blurred();
        ((SeekBar) activity.findViewById(R.id.seek_line)).setProgress(100);
        // At progress 100 the overlay's image alpha must be 101.
        assertEquals(101, ((ImageView) activity.findViewById(R.id.overlay_image)).getImageAlpha());
    }

    @Test
    public void blurTypePanelShowsOnItsTabOnly() throws Exception {
        QuickBlurActivity activity = blurred();
        View panel = activity.findViewById(R.id.lay_blrType);
        // The blur-type panel starts hidden, opens on its tab, and hides again when the circle tab
        // is chosen, which then shows as selected.
        assertEquals(View.GONE, panel.getVisibility());
        activity.findViewById(R.id.tvBlurType).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        activity.findViewById(R.id.tvCircle).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(activity.findViewById(R.id.tvCircle).isSelected());
    }
}

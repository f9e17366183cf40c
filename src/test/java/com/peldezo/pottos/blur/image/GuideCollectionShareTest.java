/*
 * Robolectric tests for three screens: GuideActivity's pager with its row of dots,
 * CollectionActivity's grid of images from the save folder, and ShareActivity's send intent. saved
 * writes a small JPEG into Screens.saveDirectory with a chosen modification time. That time sets
 * the order in the collection.
 */
package com.peldezo.pottos.blur.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belarus.croatia.blur.image.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The guide, the collection of saved images and the share screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideCollectionShareTest {

    /**
     * Asserting setLastModified fails the test at once if the file system won't store the time,
     * since the ordering check depends on it.
     */
    private static File saved(String name, long modified) throws Exception {
        File file = Screens.writeImage(new File(Screens.saveDirectory(), name),
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.JPEG);
        assertTrue(file.setLastModified(modified));
        return file;
    }

    @Test
    public void guideDotsFollowThePageAndSkipOpensPointBlur() {
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp);
        LinearLayout dots = (LinearLayout) activity.findViewById(R.id.dot_horizontal);
        // The guide shows one dot per page, with the first dot selected at the start.
        assertEquals(pager.getAdapter().getCount(), dots.getChildCount());
        assertTrue(pager.getAdapter().getCount() > 1);
        assertTrue(dots.getChildAt(0).isSelected());

        pager.setCurrentItem(1);
        // Runs the queued main looper work, so the page change has updated the dots before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dots.getChildAt(1).isSelected());
        assertTrue(!dots.getChildAt(0).isSelected());

        activity.findViewById(R.id.skip).performClick();
        Screens.assertLeftFor(activity, PointBlurActivity.class);

        GuideActivity back = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Back on the guide returns to MainActivity, whereas skip goes on to PointBlurActivity.
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Screens.assertLeftFor(back, MainActivity.class);
    }

    @Test
    public void collectionListsSavedImagesNewestFirstAndATapShares() throws Exception {
        File older = saved("1.jpg", 1000000L);
        File newer = saved("2.jpg", 2000000L);
        // A PNG in the same folder must be left out: only the two JPEGs are listed, newest first
        // by modification time.
        Screens.writeImage(new File(Screens.saveDirectory(), "note.png"),
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG);
        CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.grid);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(newer, grid.getAdapter().getItem(0));
        assertEquals(older, grid.getAdapter().getItem(1));
        // The first cell must have an image loaded into it.
        assertNotNull(((ImageView) grid.getChildAt(0)).getDrawable());

        // Tapping position 1 shares the older file, whose path ShareActivity gets as the
        // imageSaveLocation extra.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent share = Screens.assertLeftFor(activity, ShareActivity.class);
        assertEquals(older.getPath(), share.getStringExtra("imageSaveLocation"));
    }

    @Test
    public void emptyCollectionSaysSo() {
        CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        // With no saved images, the empty note shows and the grid is gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.grid).getVisibility());
    }

    @Test
    public void shareSendsTheSavedJpegThroughAChooser() throws Exception {
        Screens.forgetFileProviderFolders();
        File image = saved("3.jpg", 3000000L);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("imageSaveLocation", image.getPath())).setup().get();
        assertNotNull(((ImageView) activity.findViewById(R.id.image)).getDrawable());

        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The JPEG goes out as a FileProvider content URI under the package authority, with a path
        // ending in the Blur Image folder and the file name.
        assertEquals(activity.getPackageName() + ".fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/Blur Image/3.jpg"));

        // Back on the share screen returns to MainActivity.
        activity.findViewById(R.id.back).performClick();
        Screens.assertLeftFor(activity, MainActivity.class);
    }
}

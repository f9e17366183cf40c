/*
 * Robolectric tests walking the exit screens. Back on MainActivity leads to EndConfirmActivity,
 * whose exit button leads to EndActivity, whose exit button finishes without starting anything.
 * Cancel on EndConfirmActivity, and cancel or back on EndActivity, return to MainActivity. Back on
 * EndConfirmActivity instead goes on to EndActivity. Screens.assertLeftFor checks which screen
 * starts next.
 */
package com.peldezo.pottos.blur.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.belarus.croatia.blur.image.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Exit and ads: back on MainActivity asks to exit; every move goes through the interstitial,
 * which has no ad, so the next screen starts at once and the current one finishes.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitFlowTest {

    @Test
    public void backOnMainAsksThenExitFinishes() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Screens.assertLeftFor(main, EndConfirmActivity.class);

        EndConfirmActivity confirm = Robolectric.setupActivity(EndConfirmActivity.class);
        confirm.findViewById(R.id.exit).performClick();
        Screens.assertLeftFor(confirm, EndActivity.class);

        EndActivity end = Robolectric.setupActivity(EndActivity.class);
        end.findViewById(R.id.activity_finish_exit).performClick();
        assertTrue(end.isFinishing());
        // null means EndActivity started nothing, so exit only closes it.
        assertEquals(null, shadowOf(end).getNextStartedActivity());
    }

    @Test
    public void cancelAndBackReturnToMain() {
        EndConfirmActivity confirm = Robolectric.setupActivity(EndConfirmActivity.class);
        confirm.findViewById(R.id.cancel).performClick();
        Screens.assertLeftFor(confirm, MainActivity.class);

        EndConfirmActivity confirmBack = Robolectric.setupActivity(EndConfirmActivity.class);
        confirmBack.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back on the confirm screen goes on to the last screen rather than acting as cancel.
        Screens.assertLeftFor(confirmBack, EndActivity.class);

        EndActivity end = Robolectric.setupActivity(EndActivity.class);
        end.findViewById(R.id.activity_finish_cancel).performClick();
        Screens.assertLeftFor(end, MainActivity.class);

        EndActivity endBack = Robolectric.setupActivity(EndActivity.class);
        endBack.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Screens.assertLeftFor(endBack, MainActivity.class);
    }
}

package com.peldezo.pottos.blur.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.belarus.croatia.blur.image.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 12 and 13: back on MainActivity asks to exit; every move goes through the interstitial,
 * which has no ad, so the next screen starts at once and the current one finishes.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitFlowTest {

    private static void assertLeftFor(Activity from, Class<?> to) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        assertTrue(from.isFinishing());
    }

    @Test
    public void backOnMainAsksThenExitFinishes() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertLeftFor(main, EndConfirmActivity.class);

        EndConfirmActivity confirm = Robolectric.setupActivity(EndConfirmActivity.class);
        confirm.findViewById(R.id.exit).performClick();
        assertLeftFor(confirm, EndActivity.class);

        EndActivity end = Robolectric.setupActivity(EndActivity.class);
        end.findViewById(R.id.activity_finish_exit).performClick();
        assertTrue(end.isFinishing());
        assertEquals(null, shadowOf(end).getNextStartedActivity());
    }

    @Test
    public void cancelAndBackReturnToMain() {
        EndConfirmActivity confirm = Robolectric.setupActivity(EndConfirmActivity.class);
        confirm.findViewById(R.id.cancel).performClick();
        assertLeftFor(confirm, MainActivity.class);

        EndConfirmActivity confirmBack = Robolectric.setupActivity(EndConfirmActivity.class);
        confirmBack.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertLeftFor(confirmBack, EndActivity.class);

        EndActivity end = Robolectric.setupActivity(EndActivity.class);
        end.findViewById(R.id.activity_finish_cancel).performClick();
        assertLeftFor(end, MainActivity.class);

        EndActivity endBack = Robolectric.setupActivity(EndActivity.class);
        endBack.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertLeftFor(endBack, MainActivity.class);
    }
}

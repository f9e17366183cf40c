/*
 * Drives MainActivity under Robolectric. The manifest's launch intent must resolve to it, and
 * clicks on its entries are checked against the permission requests and screen starts that follow.
 * Each round builds a fresh activity and reads what it started through its shadow.
 * getNextStartedActivity pops one intent per call, so every read consumes an intent, and an unread
 * one would be seen by the next check. Screens supplies the granting and the check that the
 * activity started a screen and then finished.
 */
package com.peldezo.pottos.blur.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.belarus.croatia.blur.image.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/**
 * The start screen, its permission gate and sharing the app.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The request check compares lists, so the activity must ask for these three permissions in
     * exactly this order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void launcherShowsTheEntries() {
        Context context = RuntimeEnvironment.getApplication();
        // The intent is resolved from the package's manifest, so this fails if another activity is
        // declared as the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // setup() takes the activity through create, start, resume and visible, so isShown
        // reflects the laid-out views.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        for (int id : new int[]{R.id.quickblur, R.id.pointblur, R.id.guide, R.id.collection, R.id.icon}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }

    @Test
    public void screensOpenOnlyOnceThePermissionsAreGranted() {
        int[] entries = {R.id.quickblur, R.id.pointblur, R.id.guide};
        // Entries and screens are paired by index, and entry i must use request code i + 1:
        // quickblur 1, pointblur 2, guide 3.
        Class<?>[] screens = {QuickBlurActivity.class, PointBlurActivity.class, GuideActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // A new activity each round keeps the last requested permission and the started-intent
            // queue from carrying over between entries.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            activity.findViewById(entries[i]).performClick();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(i + 1, request.requestCode);
            assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));
            // With nothing granted, the click asks for permissions, and Robolectric records that
            // as a started request-permissions intent. Reading it here empties the queue for the
            // null checks below.
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

            // Three results follow: an empty array, a partial grant and a full grant. Only the
            // last may open the screen.
            activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[0]);
            assertNull(shadowOf(activity).getNextStartedActivity());
            activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                    PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            assertNull(shadowOf(activity).getNextStartedActivity());
            activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                    PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            // The full grant starts the screen paired with this entry.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void grantedPermissionsOpenAtOnceAndCollectionNeedsNone() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.collection).performClick();
        // Collection opens with no permission granted, and MainActivity finishes.
        Screens.assertLeftFor(activity, CollectionActivity.class);

        // Granting on the application before building means the check passes at once, so the click
        // goes straight to the screen with no request step.
        Screens.grant(PERMISSIONS);
        MainActivity granted = Robolectric.buildActivity(MainActivity.class).setup().get();
        granted.findViewById(R.id.quickblur).performClick();
        Screens.assertLeftFor(granted, QuickBlurActivity.class);
    }

    @Test
    public void iconSharesATextNamingTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.icon).performClick();
        // The icon starts a chooser wrapping an ACTION_SEND intent. Only the shared text
        // containing the app name is checked, so the wording around the name may change.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.app_name)));
    }
}

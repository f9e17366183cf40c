/*
 * Robolectric tests for adding a photo on the quick blur screen. The add button's dialog leads to
 * the gallery chooser (item 0) or the camera (item 1), each guarded by permissions. The picked or
 * captured image then goes to CutActivity under request 106. Results are fed back with
 * receiveResult, and permission answers by calling onRequestPermissionsResult directly, starting
 * from the screen QuickBlurTest.blurred returns.
 */
package com.peldezo.pottos.blur.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.belarus.croatia.blur.image.R;
import com.peldezo.pottos.blur.image.photo.ImagePickerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Adding a photo through quick blur: the pick dialog, the gallery and the camera, then the crop.
 */
@RunWith(RobolectricTestRunner.class)
public class AddPhotoTest {

    /**
     * Opens the add dialog and taps the item at that position.
     */
    private static void pick(Activity activity, int item) {
        activity.findViewById(R.id.add).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
    }

    /**
     * Takes the next activity started for a result and fails unless its request code is the one
     * expected.
     */
    private static ShadowActivity.IntentForResult nextForResult(Activity activity, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    @Test
    public void galleryPictureIsCroppedThenBlurred() throws Exception {
        // Granting first lets the gallery pick start at once, with no permission request.
        Screens.grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        final QuickBlurActivity activity = QuickBlurTest.blurred();
        pick(activity, 0);
        ShadowActivity.IntentForResult chooser = nextForResult(activity, 101);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());

        Uri picked = Uri.parse("content://media/external/images/1");
        // The chooser's result carries the picked URI as its data.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = nextForResult(activity, 106);
        assertEquals(CutActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(picked, crop.intent.getParcelableExtra("key_uri"));
        // from is false for a gallery pick; the camera test checks that it is true for a captured
        // picture.
        assertFalse(crop.intent.getBooleanExtra("from", true));

        // The crop hands its bitmap back through the static CutActivity.croppedBitmap, not the
        // result intent, which is null here. A 50 x 100 bitmap has a height of twice its width,
        // which the wait below looks for.
        CutActivity.croppedBitmap = Bitmap.createBitmap(50, 100, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // Waits until needsBlurLoad is set and the source keeps the crop's 1:2 shape. The shown
        // image must then have the source's width.
        Screens.idleUntil(() -> activity.needsBlurLoad && activity.sourceBitmap.getHeight() == 2 * activity.sourceBitmap.getWidth());
        assertEquals(activity.sourceBitmap.getWidth(), Screens.shown(activity, R.id.img11).getWidth());
    }

    @Test
    public void galleryWaitsForTheReadPermission() throws Exception {
        QuickBlurActivity activity = QuickBlurTest.blurred();
        pick(activity, 0);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(105, request.requestCode);
        shadowOf(activity).getNextStartedActivity();

        Screens.grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The grant is set before the callback, and the callback passes 0, PERMISSION_GRANTED, so
        // the pick starts again as request 101 with its wrapped intent.
        activity.onRequestPermissionsResult(105, request.requestedPermissions, new int[]{0});
        Intent chooser = nextForResult(activity, 101).intent;
        assertNotNull(chooser.getParcelableExtra(Intent.EXTRA_INTENT));
    }

    @Test
    public void cameraAsksThenCapturesIntoAFileForTheCrop() throws Exception {
        Screens.forgetFileProviderFolders();
        QuickBlurActivity activity = QuickBlurTest.blurred();
        pick(activity, 1);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(104, request.requestCode);
        // The order is fixed by checkCameraPermissions: storage at index 0, camera at index 1.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[1]);
        shadowOf(activity).getNextStartedActivity();

        Screens.grant(request.requestedPermissions);
        // Both answers are granted, in the same order as the request.
        activity.onRequestPermissionsResult(104, request.requestedPermissions, new int[]{0, 0});
        ShadowActivity.IntentForResult capture = nextForResult(activity, 100);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a FileProvider content URI under the package's authority, not a file URI.
        assertEquals("content", output.getScheme());
        assertEquals(activity.getPackageName() + ".fileprovider", output.getAuthority());

        // The camera returns no data intent, so the picture is found through the stored URI. The
        // crop receives that URI, and getImageUri still gives it back.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = nextForResult(activity, 106);
        assertEquals(output, crop.intent.getParcelableExtra("key_uri"));
        assertTrue(crop.intent.getBooleanExtra("from", false));
        assertEquals(output, ImagePickerHelper.getInstance().getImageUri());
    }
}

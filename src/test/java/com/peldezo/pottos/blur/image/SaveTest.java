/*
 * Saves quick-blur results through the save button and its confirm dialog, then checks what
 * follows. With storage granted, that is the file, a success toast and a ShareActivity start
 * carrying the file's path. Without it, a permission request follows, and when storage is denied
 * for good, a dialog sends the user to the app's settings. assertSavedAndShared is shared with
 * PointBlurTest. Each test starts from QuickBlurTest.blurred, so the blurs exist before saving.
 */
package com.peldezo.pottos.blur.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.Settings;

import com.belarus.croatia.blur.image.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Saving through quick blur: save writes a JPEG into "Blur Image" and opens the share screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static void confirmSave(QuickBlurActivity activity) {
        activity.findViewById(R.id.save).performClick();
        // The positive button of the dialog the save click opens starts the save. Idling the main
        // looper runs the posted work before the caller checks results.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asserts that the activity opened ShareActivity on a JPEG saved in "Blur Image".
     */
    static File assertSavedAndShared(Activity activity) {
        Intent share = Screens.assertLeftFor(activity, ShareActivity.class);
        // The path is taken from the imageSaveLocation extra of the ShareActivity intent and must
        // sit directly in saveDirectory.
        File saved = new File(share.getStringExtra("imageSaveLocation"));
        assertEquals(Screens.saveDirectory(), saved.getParentFile());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header, which is enough to fill outMimeType without
        // decoding pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(activity.getString(R.string.save_success_message), ShadowToast.getTextOfLatestToast());
        return saved;
    }

    @Test
    public void saveWritesAJpegAndOpensShare() throws Exception {
        Screens.grant(STORAGE);
        QuickBlurActivity activity = QuickBlurTest.blurred();
        confirmSave(activity);
        File saved = assertSavedAndShared(activity);
        // The saved picture must have the source bitmap's width.
        assertEquals(activity.sourceBitmap.getWidth(), BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }

    @Test
    public void saveResumesOnceStorageIsGranted() throws Exception {
        QuickBlurActivity activity = QuickBlurTest.blurred();
        confirmSave(activity);
        // Without storage, confirming saves nothing yet and asks with request code 102. The popped
        // intent is that request, cleared so that ShareActivity is the next intent seen.
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).getNextStartedActivity();

        Screens.grant(STORAGE);
        // Granting on the shadow and then delivering the result for 102 resumes the save.
        activity.onRequestPermissionsResult(102, STORAGE, new int[]{0});
        assertSavedAndShared(activity);
    }

    @Test
    public void storageDeniedForGoodOffersTheSettings() throws Exception {
        QuickBlurActivity activity = QuickBlurTest.blurred();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.onRequestPermissionsResult(102, STORAGE, new int[]{-1});
        // With a rationale showing for both storage permissions, a denial is not final. The latest
        // dialog is compared by identity before and after, so no new dialog may appear.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        // With the write rationale off, the same denial is final and shows the storage-permission
        // dialog.
        activity.onRequestPermissionsResult(102, STORAGE, new int[]{-1});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.external_storage_permission), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Its positive button opens the application details settings, whose URI has this package's
        // name as its scheme-specific part.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(activity.getPackageName(), settings.getData().getSchemeSpecificPart());
        // The denial leaves the save folder empty.
        assertTrue(Screens.saveDirectory().list().length == 0);
    }
}

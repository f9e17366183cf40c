package com.peldezo.pottos.blur.image.photo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import com.belarus.croatia.blur.image.R;

import java.io.File;

/**
 * Asks for the permissions that picking and saving need, and starts the camera or the image
 * chooser. The answers come back to the activity: a picked image as request 101, a camera picture
 * as 100, the permission answers as 102 (save), 104 (camera) and 105 (gallery).
 */
public class ImagePickerHelper {
    private static ImagePickerHelper instance;

    private Uri imageUri;
    private Intent chooserIntent;

    public static synchronized ImagePickerHelper getInstance() {
        if (instance == null) {
            instance = new ImagePickerHelper();
        }
        return instance;
    }

    /**
     * Storage at index 0 and camera at index 1, as onRequestPermissionsResult reads them.
     */
    public boolean checkCameraPermissions(Activity activity) {
        return checkPermissions(activity, 104, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    public boolean checkReadStoragePermission(Activity activity) {
        return checkPermissions(activity, 105, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public boolean checkStoragePermission(Activity activity) {
        return checkPermissions(activity, 102, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Returns true when every permission is granted. Otherwise it asks for all of them, so the
     * answer keeps their order, and returns false.
     */
    private boolean checkPermissions(Activity activity, int requestCode, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return false;
            }
        }
        return true;
    }

    /**
     * The camera writes its picture into the app's pictures folder, handed to it through the
     * FileProvider; getImageUri gives that file back.
     */
    public void dispatchTakePictureIntent(Activity activity) {
        File picture = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera.jpg");
        imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", picture);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 100);
    }

    public Uri getImageUri() {
        return imageUri;
    }

    /**
     * Keeps the intent, so the pick can start again once the read permission is granted.
     */
    public void startImageChooser(Activity activity, Intent intent) {
        chooserIntent = intent;
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.select_image)), 101);
    }

    /**
     * The intent of the last pick, or one for any image when none has started yet.
     */
    public Intent getChooserIntent() {
        if (chooserIntent == null) {
            chooserIntent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        }
        return chooserIntent;
    }
}

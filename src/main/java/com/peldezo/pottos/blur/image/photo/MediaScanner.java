/*
 * Handles the media scanner callbacks for one path: once connected it asks for a scan of the path
 * as a JPEG, and when the scan completes it disconnects. Both callbacks use the connection field,
 * so setConnection must be called before the connection comes up.
 */
package com.peldezo.pottos.blur.image.photo;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Scans one saved file once the connection is up, then disconnects.
 */
public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    private final String path;
    private MediaScannerConnection connection;

    public MediaScanner(String path) {
        this.path = path;
    }

    public void setConnection(MediaScannerConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onMediaScannerConnected() {
        connection.scanFile(path, "image/jpeg");
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        connection.disconnect();
    }
}

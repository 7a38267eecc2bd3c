package com.beldarex.util;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Has the media scanner scan a file once it is made, so that the gallery shows it.
 */
public class GalleryNotifier {

    public GalleryNotifier(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[] {path}, null, null);
    }
}

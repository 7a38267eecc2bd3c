package com.beldarex.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Files in the app's own folder, named for its label, in the device's shared Pictures folder.
 */
public class MediaStorage implements FileStorage {
    private File folder;

    public MediaStorage(Context context) {
        String label = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), label);
    }

    /**
     * Makes the folder when it is missing.
     */
    @Override
    public OutputStream openOutputStream(String name) throws IOException {
        folder.mkdirs();
        return new FileOutputStream(new File(folder, name));
    }

    @Override
    public String getFilePath(String name) {
        return new File(folder, name).getAbsolutePath();
    }
}

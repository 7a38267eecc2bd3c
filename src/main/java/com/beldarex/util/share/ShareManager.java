package com.beldarex.util.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Process-wide sharer of an image with a text: to the first installed of the preferred apps, or
 * through the system chooser when there are none.
 */
public class ShareManager {

    public interface ShareListener {
        /**
         * @param activity the package that got the share, or null for the chooser or a failure
         */
        void onShareResult(boolean completed, String activity);
    }

    private static ShareManager instance;

    private ShareListener listener;
    private String[] preferredPackages = new String[] {};

    private ShareManager() {

    }

    public static ShareManager getInstance() {
        if (null == instance) {
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * Read when the image has been written and the intent is sent, so the packages set right
     * after this call are the ones used.
     */
    public void setPreferredPackages(String[] packages) {
        preferredPackages = packages;
    }

    public void clearListener() {
        listener = null;
    }

    /**
     * Writes the image to the share folder of the app's cache off the UI thread, then sends it.
     * The activity hears the result when it is a ShareListener.
     */
    public void share(final Activity activity, final Bitmap bitmap, final String link, final String message, final String title) {
        listener = activity instanceof ShareListener ? (ShareListener) activity : null;
        new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... params) {
                File folder = new File(activity.getCacheDir(), "share");
                File file = new File(folder, "share.png");
                try {
                    folder.mkdirs();
                    OutputStream out = new FileOutputStream(file);
                    boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    return written ? file : null;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(File file) {
                send(activity, file, link, message, title);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }

    private void send(Activity activity, File file, String link, String message, String title) {
        if (file == null) {
            report(false, null);
            return;
        }
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, message + " " + link);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (preferredPackages.length == 0) {
            activity.startActivity(Intent.createChooser(intent, title));
            report(true, null);
            return;
        }
        for (String packageName : preferredPackages) {
            if (isInstalled(activity.getPackageManager(), packageName)) {
                intent.setPackage(packageName);
                activity.startActivity(intent);
                report(true, packageName);
                return;
            }
        }
        report(false, null);
    }

    private static boolean isInstalled(PackageManager packageManager, String packageName) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void report(boolean completed, String activity) {
        if (listener != null) {
            listener.onShareResult(completed, activity);
        }
    }
}

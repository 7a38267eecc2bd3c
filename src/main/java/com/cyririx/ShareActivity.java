/*
 * Base share screen that sends or saves an image supplied by a subclass through getImageBitmap,
 * which returns null here. Button handlers are bound on the first window focus. The share buttons
 * record a target code in shareTarget and hand the image to ShareManager, and onShareResult uses
 * that code to choose a not-installed message. The save button runs a storage permission flow
 * under request code 102, either directly or after a rationale dialog or a trip to app settings,
 * and ends in SaveImageTask, which writes a PNG on a background thread. Both paths end by showing
 * the cms_save_or_share placement through CmsManager.
 */
package com.cyririx;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.R;
import com.beldarex.util.FileStorage;
import com.beldarex.util.GalleryNotifier;
import com.beldarex.util.MediaStorage;
import com.beldarex.util.share.ShareManager;
import com.kovacnicaCmsLibrary.CmsActivity;
import com.kovacnicaCmsLibrary.CmsManager;

import java.io.IOException;
import java.io.OutputStream;

public class ShareActivity extends CmsActivity implements ShareManager.ShareListener {
    /**
     * Limits view binding to the first time the window gains focus; later focus changes only call
     * super.
     */
    boolean firstFocus = true;

    /**
     * Set while SaveImageTask runs, and cleared when it finishes or is cancelled.
     */
    boolean saving = false;

    /**
     * Target code of the last share button pressed: 0, 1, 3 or 4 as set in the click handlers, or
     * -1 before any press. Because it is static, all instances of this activity share it.
     */
    public static int shareTarget = -1;

    private ImageView instagramButton;
    private ImageView facebookButton;
    private ImageView twitterButton;
    private ImageView shareButton;
    private ImageView saveGalleryButton;

    ProgressBar progressBar;

    public ShareActivity() {
        super();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstFocus) {

            // Looked up through the com.google.android.gms R class, while the buttons below use
            // the app's own R.
            progressBar = findViewById(R.id.progressBar);

            firstFocus = false;

            facebookButton = findViewById(com.Wedding.Dress.Photo.Montage.Editor.R.id.facebookImageView);
            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Code 0 makes onShareResult show fb_not_installed if the share does not
                    // complete.
                    shareTarget = 0;
                    ShareManager.getInstance().share(ShareActivity.this, getImageBitmap(), "http://play.google.com/store/apps/details?id=" + getPackageName(), getString(com.Wedding.Dress.Photo.Montage.Editor.R.string.message), getString(com.Wedding.Dress.Photo.Montage.Editor.R.string.title));
                    ShareManager.getInstance().setPreferredPackages(new String[] {"com.facebook.katana"});
                }

            });

            twitterButton = findViewById(com.Wedding.Dress.Photo.Montage.Editor.R.id.twitterImageView);
            twitterButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Code 1 maps to twitter_not_installed in onShareResult.
                    shareTarget = 1;
                    ShareManager.getInstance().share(ShareActivity.this, getImageBitmap(), "http://play.google.com/store/apps/details?id=" + getPackageName(), getString(com.Wedding.Dress.Photo.Montage.Editor.R.string.message), getString(com.Wedding.Dress.Photo.Montage.Editor.R.string.title));
                    ShareManager.getInstance().setPreferredPackages(new String[] {"com.twitter.android"});

                }
            });

            instagramButton = findViewById(com.Wedding.Dress.Photo.Montage.Editor.R.id.instagramImageView);
            instagramButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Code 4 maps to instagram_not_installed in onShareResult.
                    shareTarget = 4;
                    ShareManager.getInstance().share(ShareActivity.this, getImageBitmap(), "http://play.google.com/store/apps/details?id=" + getPackageName(), getString(com.Wedding.Dress.Photo.Montage.Editor.R.string.message), getString(com.Wedding.Dress.Photo.Montage.Editor.R.string.title));
                    ShareManager.getInstance().setPreferredPackages(new String[] {"com.instagram.android"});
                }
            });

            saveGalleryButton = findViewById(com.Wedding.Dress.Photo.Montage.Editor.R.id.saveGalleryImageView);
            saveGalleryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saving goes through the permission check rather than straight to
                    // saveToGallery.
                    saveWithPermissionCheck();
                }
            });

            shareButton = findViewById(com.Wedding.Dress.Photo.Montage.Editor.R.id.shareImageView);
            shareButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Code 3 has no message in onShareResult, and the empty package list below
                    // names no preferred package.
                    shareTarget = 3;
                    ShareManager.getInstance().share(ShareActivity.this, getImageBitmap(), "http://play.google.com/store/apps/details?id=" + getPackageName(), getString(com.Wedding.Dress.Photo.Montage.Editor.R.string.message), getString(com.Wedding.Dress.Photo.Montage.Editor.R.string.title));
                    ShareManager.getInstance().setPreferredPackages(new String[] {});

                }
            });

        }
    }


    /**
     * Subclasses override this to supply the image. SaveImageTask calls it on a background thread
     * and compresses the result, so an override used for saving must return a non-null bitmap.
     */
    protected Bitmap getImageBitmap() {
        //get some bitmap in an inherting activity
        return null;
    }

    // Try save current image to Bitmap gallery
    public void saveToGallery() {
        getImageBitmap();
        runSaveTask();
    }

    public void runSaveTask() {
        // From Honeycomb on, the thread pool executor is passed explicitly so the save does not
        // wait behind other tasks on AsyncTask's default serial executor; older versions use plain
        // execute.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            new SaveImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        else
            new SaveImageTask().execute((Void) null);
    }

    public void saveWithPermissionCheck() {
        // Without the storage write permission, a request is made with code 102 and the answer
        // arrives in onRequestPermissionsResult; otherwise the save starts at once.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
        } else {
            saveToGallery();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is read, since one permission is requested. An empty array,
        // as after an interrupted request, does nothing.
        if (grantResults.length > 0 ) {
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveToGallery();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED){
                // shouldShowRequestPermissionRationale returns true after a plain denial and false
                // once the user chose not to be asked again, which selects between asking again
                // and sending the user to settings.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    //user denied without Never ask again, just show rationale explanation
                    AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
                    helpBuilder.setTitle(getString(com.Wedding.Dress.Photo.Montage.Editor.R.string.permission_denied));
                    helpBuilder.setMessage(getString(com.Wedding.Dress.Photo.Montage.Editor.R.string.permission_storage_save));
                    helpBuilder.setPositiveButton(getString(com.Wedding.Dress.Photo.Montage.Editor.R.string.yes), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Asks again with the same code 102, so the answer returns to this
                            // method.
                            ActivityCompat.requestPermissions(ShareActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
                        }
                    });
                    helpBuilder.setNegativeButton(getString(com.Wedding.Dress.Photo.Montage.Editor.R.string.no), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing
                        }
                    });

                    // Remember, create the dialog
                    AlertDialog helpDialog = helpBuilder.create();

                    // Show it
                    helpDialog.show();
                } else {
                    //user denied with Never ask again, tell the user the consequence and send him to settings
                    AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
                    helpBuilder.setTitle(getString(com.Wedding.Dress.Photo.Montage.Editor.R.string.permission_denied));
                    helpBuilder.setMessage(getString(com.Wedding.Dress.Photo.Montage.Editor.R.string.permission_storage_save_settings));
                    helpBuilder.setPositiveButton(getString(com.Wedding.Dress.Photo.Montage.Editor.R.string.goToSettings), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens this app's details screen in system settings; the return comes
                            // back to onActivityResult with code 102.
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, 102);
                        }
                    });
                    // A null listener makes this button just close the dialog.
                    helpBuilder.setNegativeButton(getString(com.Wedding.Dress.Photo.Montage.Editor.R.string.cancel), null);

                    // Remember, create the dialog
                    AlertDialog helpDialog = helpBuilder.create();

                    // Show it
                    helpDialog.show();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen returns no grant information, so the permission is checked again
        // here and the save runs only if it is now held.
        if (requestCode == 102) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                //User accepted now
                saveToGallery();
            }
        }
    }

    // Class for doing save operations on background thread
    public class SaveImageTask extends AsyncTask<Void, Void, Boolean>{
        /**
         * Runs on a worker thread and returns saveBitmap's result, which onPostExecute passes to
         * onSaveFinished on the UI thread.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            return saveBitmap(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onSaveFinished(result);
        }

        /**
         * Opens a MediaStorage output stream for a file named after the current time in
         * milliseconds plus .png, such as 1234567890123.png, and writes the subclass bitmap as
         * PNG. It returns false only when an IOException is caught. The quality value 100 is
         * ignored for PNG, which is lossless.
         */
        protected Boolean saveBitmap(Void... params) {
            boolean success = true;
            FileStorage storage = new MediaStorage(ShareActivity.this);
            try{
                String file_name = String.valueOf(System.currentTimeMillis()) + ".png";
                OutputStream fOut = storage.openOutputStream(file_name);
                Bitmap newBitmap = getImageBitmap();
                newBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);

                //Save to gallery
                fOut.flush();
                // The stream is flushed and closed before GalleryNotifier receives the file path,
                // so the file is complete when it is handed over.
                fOut.close();
                new GalleryNotifier(ShareActivity.this, storage.getFilePath(file_name));

            }
            catch (IOException e) {
                e.printStackTrace();
                success = false;
            }
            return success;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so the progress bar shows
            // before the write starts.
            saving = true;
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        protected void onSaveFinished(Boolean result) {
            // The saved toast appears only on success; the progress bar and placement steps below
            // run either way.
            if(result) {
                Toast.makeText(ShareActivity.this, getString(com.Wedding.Dress.Photo.Montage.Editor.R.string.ImageSavedToGalleryMessage), Toast.LENGTH_SHORT).show();
            }
            progressBar.setVisibility(View.GONE);
            progressBar.clearAnimation();
            saving = false;
            CmsManager.showPlacement(ShareActivity.this, getString(com.Wedding.Dress.Photo.Montage.Editor.R.string.cms_save_or_share));
        }

        @Override
        protected void onCancelled() {
            // Same cleanup as onSaveFinished without the success message; it runs instead of
            // onPostExecute when the task is cancelled.
            progressBar.setVisibility(View.GONE);
            progressBar.clearAnimation();
            saving = false;
            CmsManager.showPlacement(ShareActivity.this, getString(com.Wedding.Dress.Photo.Montage.Editor.R.string.cms_save_or_share));
        }
    }


    @Override
    public void onShareResult(boolean completed, String activity) {
        // Messages appear only for an incomplete share; code 3 and the initial -1 show nothing.
        if (!completed) {
            switch(shareTarget) {
                case 0:
                    Toast.makeText(this, getString(com.Wedding.Dress.Photo.Montage.Editor.R.string.fb_not_installed),Toast.LENGTH_SHORT).show();
                    break;

                case 3:
                    break;

                case 4:
                    Toast.makeText(this, getString(com.Wedding.Dress.Photo.Montage.Editor.R.string.instagram_not_installed),Toast.LENGTH_SHORT).show();
                    break;

                case 1:
                    Toast.makeText(this, getString(com.Wedding.Dress.Photo.Montage.Editor.R.string.twitter_not_installed),Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        // The placement shows whether or not the share completed.
        CmsManager.showPlacement(this, getString(com.Wedding.Dress.Photo.Montage.Editor.R.string.cms_save_or_share));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from a share target.
        ShareManager.getInstance().clearListener();
    }

    @Override
    public void showAd(String template) {
        // Fetches the cms_banner view. If it or the adView container is missing, nothing is
        // attached, but super.showAd still runs.
        ViewGroup ad = CmsManager.getBanner(this, this.getString(com.Wedding.Dress.Photo.Montage.Editor.R.string.cms_banner));
        if (ad != null) {
            RelativeLayout adView = findViewById(com.Wedding.Dress.Photo.Montage.Editor.R.id.adView);
            if (adView != null) {
                // Clearing first keeps a single banner in the container when showAd runs more than
                // once.
                adView.removeAllViews();
                adView.addView(ad);
                adView.setVisibility(View.VISIBLE);
                adView.requestFocus();
            }
        }
        super.showAd(template);
    }

    @Override
    public void hideAd(String template) {
        // Only hides the container; the banner stays inside it until the next showAd clears it.
        RelativeLayout adView = findViewById(com.Wedding.Dress.Photo.Montage.Editor.R.id.adView);
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

}

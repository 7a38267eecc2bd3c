/*
 * Drives the share screen's save-to-gallery button through the storage permission paths and checks
 * what lands in the shared Pictures folder. A granted permission saves at once. A denial shows a
 * rationale dialog whose Yes asks again, or, when the system says not to ask again, a dialog that
 * opens the app's settings page; the save runs once that page returns with the permission granted.
 * Caching the image and starting the screen come from ShareImageActivityTest's helpers.
 */
package com.cyririx;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import com.Wedding.Dress.Photo.Montage.Editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveToGalleryTest {
    private static final String[] STORAGE = {WRITE_EXTERNAL_STORAGE};

    private static void grantStorage() {
        // Grants on the application's shadow, which the activity's permission checks read, so it
        // must come before the click or before the result from settings.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
    }

    /** Checks that the save has run to its end, and returns the one file it wrote. */
    private static File saved(ShareImageActivity activity) {
        // Runs everything queued on the main looper, including the save's last steps, before any
        // assertion reads the screen.
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getString(R.string.ImageSavedToGalleryMessage), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertTrue(ShareImageActivityTest.placementShown());
        // Matches MediaStorage's folder when the app's label is the app_name string.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), activity.getString(R.string.app_name));
        File[] files = folder.listFiles();
        // Exactly one file, so a save that wrote twice fails here.
        assertEquals(1, files.length);
        return files[0];
    }

    /** Denies the request, checks the dialog that follows and presses its positive button. */
    private static void denyAndPressPositive(ShareImageActivity activity, boolean mayAskAgain, int message) {
        // Sets what shouldShowRequestPermissionRationale answers, which picks between the
        // ask-again dialog and the settings dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, mayAskAgain);
        // Feeds the denial straight to the activity under request code 102, the code the first
        // request is checked to carry.
        activity.onRequestPermissionsResult(102, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void saveWithPermissionWritesTheImageIntoTheGallery() throws Exception {
        Bitmap image = ShareImageActivityTest.cacheImage();
        grantStorage();
        ShareImageActivity activity = ShareImageActivityTest.start();

        activity.findViewById(R.id.saveGalleryImageView).performClick();

        File file = saved(activity);
        // Only the extension is checked, since the test does not fix the name the save picks.
        assertTrue(file.getName().endsWith(".png"));
        Bitmap written = BitmapFactory.decodeStream(new FileInputStream(file));
        assertEquals(image.getWidth(), written.getWidth());
        assertEquals(image.getHeight(), written.getHeight());
        // The written path must also have reached the media scanner, which GalleryNotifier asks to
        // scan.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
    }

    @Test
    public void deniedPermissionIsAskedAgainOrSentToTheSettingsPage() {
        ShareImageActivityTest.cacheImage();
        ShareImageActivity activity = ShareImageActivityTest.start();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.saveGalleryImageView).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(102, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);

        // Denied, and may be asked again: the rationale's Yes asks again.
        denyAndPressPositive(activity, true, R.string.permission_storage_save);
        // A new request object shows that the Yes button asked again, rather than leaving only the
        // first request.
        assertNotSame(request, shadow.getLastRequestedPermission());
        assertEquals(102, shadow.getLastRequestedPermission().requestCode);

        // Denied for good: the settings dialog opens this app's details page.
        denyAndPressPositive(activity, false, R.string.permission_storage_save_settings);
        ShadowActivity.IntentForResult opened = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.intent.getAction());
        // The data URI names this app's package, so the details page opened is this app's own.
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), opened.intent.getData());
        assertEquals(102, opened.requestCode);

        // Back from the settings page with the permission granted: the image is saved.
        grantStorage();
        // Hands the result back under the settings request's code; with the permission now
        // granted, the screen is expected to run the save.
        shadow.receiveResult(opened.intent, Activity.RESULT_OK, null);
        saved(activity);
    }
}

/*
 * Tests the launcher share screen with native graphics, so bitmaps are really encoded and decoded.
 * Static helpers are shared with SaveToGalleryTest: cacheImage puts a known image in ShareCache;
 * start clears FileProvider's cache of path roots, has AsyncTask work run inline and returns a
 * resumed, focused activity; and placementShown scans the "CmsManager" log for the screen's
 * placement. The tests cover the launcher entry, the banner slot, sharing to an installed or
 * missing app, the chooser and an image that cannot be written.
 */
package com.cyririx;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Wedding.Dress.Photo.Montage.Editor.R;
import com.beldarex.util.ShareCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareImageActivityTest {

    /** What the screen before leaves in ShareCache. */
    static Bitmap cacheImage() {
        // A 120 by 80 solid magenta image, so copies read back can be compared by size and pixel
        // by pixel.
        Bitmap image = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.MAGENTA);
        ShareCache.getInstance().bitmap = image;
        return image;
    }

    /** The launcher screen, resumed and focused as the system leaves it. */
    static ShareImageActivity start() {
        try {
            // FileProvider keeps the folders it read first, and each test has folders of its own.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            // The field is private and static, so access is opened first and it is read with a
            // null target.
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // Becomes a test failure rather than being swallowed, so start never returns an
            // activity that still sees another test's roots.
            throw new AssertionError(e);
        }
        // Background work runs on the calling thread, so each test idles only the main looper
        // after a click to see the outcome.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup drives create, start and resume; window focus is then given as the system would
        // give it.
        return Robolectric.buildActivity(ShareImageActivity.class).setup().windowFocusChanged(true).get();
    }

    static boolean placementShown() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CmsManager")) {
            // Matches the exact logged text, "showPlacement" followed by the placement name.
            if (item.msg.equals("showPlacement save_or_share")) {
                return true;
            }
        }
        return false;
    }

    private Bitmap image;

    @Before
    public void setUp() {
        image = cacheImage();
    }

    @Test
    public void launcherOpensTheShareLayoutWithTheCachedImage() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // A launcher intent for this package must resolve to ShareImageActivity.
        assertEquals(ShareImageActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0).activityInfo.name);

        ShareImageActivity activity = start();
        // Each share or save button must already have a click listener once setup has run.
        for (int id : new int[] {R.id.facebookImageView, R.id.twitterImageView, R.id.instagramImageView, R.id.shareImageView, R.id.saveGalleryImageView}) {
            assertTrue(activity.findViewById(id).hasOnClickListeners());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        // The same instance, not an equal copy: the screen returns the bitmap held in ShareCache.
        assertEquals(image, activity.getImageBitmap());
    }

    @Test
    public void adSlotShowsTheBannerAndHidesIt() {
        ShareImageActivity activity = start();
        ViewGroup adView = activity.findViewById(R.id.adView);
        // Hidden first, so the show that follows can be told apart from the one resume already
        // made.
        activity.hideAd("banner");
        assertEquals(View.GONE, adView.getVisibility());

        activity.showAd("banner");
        assertEquals(View.VISIBLE, adView.getVisibility());
        // One child after two shows: the test expects a repeated show not to stack banners.
        assertEquals(1, adView.getChildCount());
        TextView word = (TextView) ((ViewGroup) adView.getChildAt(0)).getChildAt(0);
        assertEquals("Ad", word.getText().toString());
    }

    @Test
    public void installedPreferredAppGetsTheImageAndText() throws Exception {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Installing the package on the shadow package manager makes isInstalled's getPackageInfo
        // lookup succeed for it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        ShareImageActivity activity = start();

        activity.findViewById(R.id.facebookImageView).performClick();
        shadowOf(getMainLooper()).idle();

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.facebook.katana", sent.getPackage());
        assertEquals("image/png", sent.getType());
        // ShareManager joins message and link with one space; the link expected is the store page
        // for this app's package.
        assertEquals(activity.getString(R.string.message) + " http://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(activity.getString(R.string.title), sent.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading through the content resolver goes via the FileProvider URI, so this also checks
        // that the provider can serve the share file.
        Bitmap shared = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(stream));
        assertTrue(shared.sameAs(image));
        // No toast, because the not-installed message is expected only when the preferred app is
        // missing.
        assertNull(ShadowToast.getLatestToast());
        assertTrue(placementShown());
    }

    @Test
    public void preferredAppThatIsNotInstalledToastsItsMessage() {
        ShareImageActivity activity = start();
        int[][] buttons = {
                {R.id.facebookImageView, R.string.fb_not_installed},
                {R.id.twitterImageView, R.string.twitter_not_installed},
                {R.id.instagramImageView, R.string.instagram_not_installed}};
        for (int[] button : buttons) {
            activity.findViewById(button[0]).performClick();
            shadowOf(getMainLooper()).idle();
            // Each button toasts its own message, since none of the three packages is installed in
            // this test.
            assertEquals(activity.getString(button[1]), ShadowToast.getTextOfLatestToast());
        }
        // Not one of the three clicks may start an intent.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(placementShown());
    }

    @Test
    public void genericShareStartsAChooser() {
        ShareImageActivity activity = start();
        activity.findViewById(R.id.shareImageView).performClick();
        shadowOf(getMainLooper()).idle();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // With no preferred packages, ShareManager wraps the send intent in a chooser titled with
        // the share title.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.title), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertNull(ShadowToast.getLatestToast());
        assertTrue(placementShown());
    }

    @Test
    public void imageThatCannotBeWrittenStartsNothing() throws Exception {
        ShareImageActivity activity = start();
        // A file where the share folder goes, so the folder can't be made.
        assertTrue(new File(activity.getCacheDir(), "share").createNewFile());

        activity.findViewById(R.id.shareImageView).performClick();
        shadowOf(getMainLooper()).idle();

        // The failed write reports false before any intent is built, so nothing starts, yet the
        // placement is still expected to show.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(placementShown());
    }
}

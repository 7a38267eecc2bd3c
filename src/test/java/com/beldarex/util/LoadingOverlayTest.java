/*
 * Checks a loading overlay, inflated from its layout, against a clock driven by the paused main
 * looper. The progress bar should fill over seven seconds, or jump to full on dismiss, and the
 * overlay should then be gone. Each test also reads the lines logged under the "CmsManager" tag to
 * see that start and finish were reported once each, in that order.
 */
package com.beldarex.util;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.Wedding.Dress.Photo.Montage.Editor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoadingOverlayTest {
    private RelativeLayout layout;
    private ProgressBar bar;

    @Before
    public void setUp() {
        // Inflated with no parent, so the layout is the overlay's own root and its visibility is
        // what the tests read.
        layout = (RelativeLayout) LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.loading_overlay, null);
        bar = layout.findViewById(R.id.loadingProgressBar);
    }

    private void waitFor(long millis) {
        // Runs the main looper's queued work up to the given time, so delayed posts fire without
        // real waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void assertServiceHeard(String... messages) {
        // The count is checked first, so an extra or missing report fails even when the listed
        // messages match.
        assertEquals(messages.length, ShadowLog.getLogsForTag("CmsManager").size());
        for (int i = 0; i < messages.length; i++) {
            assertEquals(messages[i], ShadowLog.getLogsForTag("CmsManager").get(i).msg);
        }
    }

    @Test
    public void progressFillsOverSevenSecondsThenTheOverlayHides() {
        new LoadingOverlay(layout);
        assertServiceHeard("loadingStarted");
        waitFor(3500);
        // At 3500 ms, halfway through the expected 7000, progress must lie strictly between 3000
        // and 4000.
        assertTrue(bar.getProgress() > 3000 && bar.getProgress() < 4000);
        assertEquals(View.VISIBLE, layout.getVisibility());

        // The total is 7700 ms, past the 7000 ms the bar takes to fill; by then the test expects
        // full progress and a hidden overlay.
        waitFor(3500 + 700);
        assertEquals(7000, bar.getProgress());
        assertEquals(View.GONE, layout.getVisibility());
        assertServiceHeard("loadingStarted", "loadingFinished");
    }

    @Test
    public void dismissHidesTheOverlayEarly() {
        LoadingOverlay overlay = new LoadingOverlay(layout);
        waitFor(1000);
        overlay.dismiss();
        waitFor(700);
        assertEquals(bar.getMax(), bar.getProgress());
        assertEquals(View.GONE, layout.getVisibility());
        assertServiceHeard("loadingStarted", "loadingFinished");
    }
}

// Stand-in for the ad and cross-promotion service's screen base class. The service's SDK is not
// served by any registry; this plain replacement only lets the app's screens run.
package com.kovacnicaCmsLibrary;

import android.app.Activity;

public class CmsActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        // The service offers its banner once one has loaded; the stand-in has one at once.
        showAd("banner");
    }

    /** The service calls this when a banner is ready for the screen. */
    public void showAd(String template) {
    }

    /** The service calls this when the screen's banner is to go. */
    public void hideAd(String template) {
    }
}

// Stand-in for the ad and cross-promotion service's manager. The service's SDK is not served by
// any registry; this plain replacement shows a placeholder banner and logs the rest.
package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class CmsManager {
    private static final String TAG = "CmsManager";

    /** A placeholder banner: a grey strip with the word "Ad". */
    public static ViewGroup getBanner(Activity activity, String placement) {
        TextView word = new TextView(activity);
        word.setText("Ad");
        word.setTextColor(Color.BLACK);
        word.setGravity(Gravity.CENTER);
        FrameLayout banner = new FrameLayout(activity);
        banner.setBackgroundColor(Color.LTGRAY);
        banner.addView(word);
        int height = (int) (50 * activity.getResources().getDisplayMetrics().density);
        banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return banner;
    }

    public static void showPlacement(Activity activity, String placement) {
        Log.i(TAG, "showPlacement " + placement);
    }

    public static void loadingStarted() {
        Log.i(TAG, "loadingStarted");
    }

    public static void loadingFinished() {
        Log.i(TAG, "loadingFinished");
    }
}

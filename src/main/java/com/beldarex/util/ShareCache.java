/*
 * Holds one process-wide string map plus public bitmap, sample size and pending item fields, all
 * reached through getInstance. The instance is created on the first call and returned on every
 * later call.
 */
package com.beldarex.util;

import android.graphics.Bitmap;

import com.kovacnicaCmsLibrary.data.model.CmsItem;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareCache {

    public static boolean loggingEnabled = false;

    private static ShareCache instance;
    HashMap<String, String> values = new HashMap<String, String>();

    public Bitmap bitmap;
    public int sampleSize = 1;

    public ArrayList<CmsItem> pending = new ArrayList<>();
    private ShareCache() {

    }

    public static ShareCache getInstance() {
        if (null == instance) {
            instance = new ShareCache();
        }
        return instance;
    }

    /**
     * Returns true after storing, overwriting any existing value for the key, or false if the map
     * throws.
     */
    public boolean put(String key, String value) {
        try {
            values.put(key, value);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null for a key that was never stored.
     */
    public String get(String key) {
        return values.get(key);
    }
}

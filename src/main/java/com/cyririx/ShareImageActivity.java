package com.cyririx;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.beldarex.util.ShareCache;

/**
 * The start screen: shares and saves the image that the screen before it left in ShareCache.
 */
public class ShareImageActivity extends ShareActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.Wedding.Dress.Photo.Montage.Editor.R.layout.activity_share);
    }

    @Override
    protected Bitmap getImageBitmap() {
        return ShareCache.getInstance().bitmap;
    }
}

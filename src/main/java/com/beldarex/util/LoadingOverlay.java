/*
 * Shows a full-screen loading overlay inside a given RelativeLayout, filling its progress bar over
 * a fixed duration and then fading the layout away. The constructor binds the child views, chooses
 * a scaled splash image or a fallback color, and starts a CountDownTimer whose ticks advance the
 * bar. When the timer ends, or when a caller invokes dismiss first, the bar is animated to full,
 * the layout fades out, and release hides it and frees the splash bitmap.
 * CmsManager.loadingStarted and loadingFinished bracket this cycle, and the dismissed flag makes
 * the finish call run once.
 */
package com.beldarex.util;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.Wedding.Dress.Photo.Montage.Editor.R;
import com.kovacnicaCmsLibrary.CmsManager;

/**
 * Loading overlay is a generic progress bar that animates filling for a given duration.
 * It uses the loading_splash drawable resource as background if present, otherwise the
 * android_v drawable resource, otherwise a translucent dark color.
 * You can also override loading_splash drawable ressource in your project with your own image.
 */
public class LoadingOverlay {
    /**
     * Milliseconds of progress counted so far. It grows by tickMs for each tick that is delivered,
     * not by wall-clock time, so if ticks are skipped the bar stays short until dismiss animates
     * the rest.
     */
    private int progress = 0;
    /**
     * Total countdown length, also used as the progress bar's max, so one unit of progress equals
     * one millisecond.
     */
    private int durationMs = 7000;
    private int tickMs = 20;
    private ProgressBar progressBar;
    private CountDownTimer timer;
    private RelativeLayout layout;
    private ImageView backgroundView;
    private Bitmap splashBitmap;
    private Context context;
    /**
     * Set by the first dismiss call, so the finish sequence does not run twice when both the
     * caller and the timer's onFinish reach dismiss.
     */
    private boolean dismissed = false;

    /**
     * Written by measureScreen and shared by all instances; loadSplash reads them right after
     * measuring.
     */
    public static float screenWidth ,screenHeight;


    public LoadingOverlay(RelativeLayout layout) {
        CmsManager.loadingStarted();
        bindViews(layout);

        if(backgroundView != null) {
            // getIdentifier returns 0 when no drawable with that name exists in the app package,
            // so loading_splash takes priority over android_v and the color is the last resort.
            if (context != null && context.getResources().getIdentifier("loading_splash", "drawable", context.getPackageName()) != 0){
                loadSplash("loading_splash");
            } else if(context != null && context.getResources().getIdentifier("android_v", "drawable", context.getPackageName()) != 0) {
                loadSplash("android_v");
            } else {
                backgroundView.setBackgroundColor(Color.parseColor("#BE000000"));
            }
        }
        // The countdown starts even without a background view, but only if the progress bar and
        // layout were found.
        startCountdown();
    }

    /**
     * Decodes the named drawable and scales it to cover the screen, using the larger of the two
     * axis ratios so both sides reach at least the screen size. Example: a 1080x1920 screen and a
     * 540x1080 bitmap give ratios 2.0 and about 1.78, so the scale is 2.0 and the result is
     * 1080x2160, with the extra height overflowing the view.
     */
    private void loadSplash(String name) {
        splashBitmap = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
        if (splashBitmap != null) {
            measureScreen(context);
            float scale = Math.max(screenWidth / splashBitmap.getWidth(), screenHeight / splashBitmap.getHeight());
            int scaledW = (int)(splashBitmap.getWidth() * scale);
            int scaledH = (int)(splashBitmap.getHeight() * scale);
            // Only the scaled copy is kept in splashBitmap, and release recycles it later.
            splashBitmap = Bitmap.createScaledBitmap(splashBitmap, scaledW, scaledH, true);

            backgroundView.setImageBitmap(splashBitmap);
        } else {
            // A null decode result falls back to the same color used when no drawable name
            // matches.
            backgroundView.setBackgroundColor(Color.parseColor("#BE000000"));
        }
    }

    /**
     * Finds the progress bar and background by ID inside the given layout. With a null layout,
     * every view field and context stay null and later steps skip their work.
     */
    private void bindViews(RelativeLayout layout) {
        this.layout = layout;

        if (layout != null) {
            progressBar = layout.findViewById(R.id.loadingProgressBar);
            backgroundView = layout.findViewById(R.id.loadingBackGroundPreview);
            context = layout.getContext();
        }
    }

    private void startCountdown() {
        if (progressBar != null && layout != null) {

            progressBar.setMax(durationMs);
            // A click listener makes the overlay consume taps so they do not reach views behind
            // it; release removes it.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Do nothing
                }
            });
            // Start the countdown
            timer = new CountDownTimer(durationMs, tickMs) {
                @Override
                public void onTick(long millisUntilFinished) {
                    /**
                     * Animate the progress bar
                     */
                    progress += tickMs;
                    // The cap keeps progress from going past the max if extra ticks arrive. With
                    // 7000 ms and 20 ms steps, the bar reaches the end after 350 counted ticks.
                    if (progress <= durationMs && progressBar != null) {
                        progressBar.setProgress(progress);
                    }
                }

                @Override
                public void onFinish() {
                    // Skips dismiss if a caller already closed the overlay.
                    if (!dismissed) {
                        dismiss();
                    }
                }

            }.start();
        }
    }


    /***
     * Call to close loading overlay
     */
    public void dismiss() {
        // Later calls return here, so loadingFinished, the timer cancel and the animations each
        // happen once.
        if (dismissed) {
            return;
        }
        CmsManager.loadingFinished();
        dismissed = true;
        if (timer != null) {
            timer.cancel();
        }

        if (progressBar != null) {
            // Animates from wherever the ticks left the bar up to its max over 300 ms, then hands
            // over to fadeOut when the animation ends. Example: progress 4200 of 7000 fills the
            // remaining 2800 in that time.
            ValueAnimator va = ValueAnimator.ofInt(progressBar.getProgress(), progressBar.getMax());
            va.setDuration(300);
            va.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    fadeOut();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            va.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (int)animation.getAnimatedValue();
                            progressBar.setProgress(value);
                        }
                    }
            );
            va.start();
        } else {
            // Without a progress bar, the overlay goes straight to the fade.
            fadeOut();
        }

    }

    /**
     * Fades the whole layout to transparent over 300 ms and releases it whether the animation ends
     * or is cancelled. With a null layout nothing happens and release is never reached.
     */
    private void fadeOut() {
        if (layout != null) {
            layout.animate().alpha(0).setDuration(300).setInterpolator(
                    new LinearInterpolator()).setListener(
                    new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            release();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            release();
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }
            ).start();
        }
    }

    /**
     * Only reached from fadeOut's listener, which exists only for a non-null layout. The layout is
     * hidden before the bitmap is recycled, so the image view is no longer drawn once its bitmap
     * is freed.
     */
    private void release() {
        layout.setOnClickListener(null);
        layout.setVisibility(View.GONE);

        if (splashBitmap != null) {
            splashBitmap.recycle();
            splashBitmap = null;
        }
    }


    /**
     * Stores the default display's width and height in pixels into the static screen fields.
     */
    public void measureScreen(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        Display display = wm.getDefaultDisplay();

        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    }
}

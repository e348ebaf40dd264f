/*
 * Counts down before an interstitial ad, showing the seconds left on a floating button. At the end
 * it shows the ad if the screen is on. Each tick rewrites the button label, and onFinish restores
 * the plain label whether or not the ad was shown.
 */
package com.brinevex.android.cat_ads;

import android.app.Activity;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.CountDownTimer;
import android.view.Display;

import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public class ShowAdCountdownTimer extends CountDownTimer {

    final String txt;
    /**
     * The whole seconds left, read on each tick.
     */
    int remaining = 6;
    final Activity mainActivity;
    final AdManagerInterstitialAd mInterstitialAd;
    final ExtendedFloatingActionButton fab;

    //==============================================================================================
    public ShowAdCountdownTimer(long millisInFuture, long countDownInterval, Activity activity,
                                AdManagerInterstitialAd interstitialAd,
                                ExtendedFloatingActionButton fab) {

        super(millisInFuture, countDownInterval);

        mainActivity = activity;
        mInterstitialAd = interstitialAd;
        this.fab = fab;

        txt = activity.getString(R.string.view_ad);
    }

    //==============================================================================================
    @Override
    public void onTick(long msUntilDone) {

        // Whole seconds are truncated: 5,400 ms left shows 5.
        remaining = (int) (msUntilDone / 1000);

        fab.setText(txt + "  " + remaining);
    }
    //==============================================================================================
    @Override
    public void onFinish() {

        // If the default display is off or dozing, the ad is not shown and nothing here tries
        // again.
        DisplayManager dm = (DisplayManager) mainActivity.getSystemService(Context.DISPLAY_SERVICE);

        // Show the ad only while the display is on
        if (dm.getDisplay(Display.DEFAULT_DISPLAY).getState() == Display.STATE_ON) {

            mInterstitialAd.show(mainActivity);
        }

        fab.setText(txt);
    }
}

package com.brinevex.android.cat_clock_free;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.brinevex.android.cat_ads.ShowAdCountdownTimer;
import com.brinevex.android.cat_ads.SoundStart;
import com.brinevex.android.cat_ads.UI;

/**
 * The activity that loads an interstitial ad and shows it
 * when the fab is pressed
 */
public class MainActivity extends AppCompatActivity {

    ExtendedFloatingActionButton fab;
    private ShowAdCountdownTimer showTimer;

    private AdManagerInterstitialAd mInterstitialAd;

    private Activity mainActivity;
    private static MediaPlayer mPlayerSound;

    // Lock the current orientation and setup the ad
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Locking orientation stops a rotation from recreating the activity, which would drop the
        // loaded ad and the running timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        setContentView(R.layout.activity_main);

        fab = findViewById(R.id.fab);
        // The fab stays disabled until onAdLoaded enables it. The button therefore cannot trigger
        // showAd before an ad exists.
        fab.setEnabled(false);
        fab.setText(R.string.ad_loading);
        fab.setTextColor(getResources().getColor(R.color.magenta, getTheme()));

        mainActivity = this;
        AdManagerAdRequest.Builder adRequest = new AdManagerAdRequest.Builder();

        FullScreenContentCallback showCallBack = new FullScreenContentCallback() {

            @Override
            public void onAdShowedFullScreenContent() {
                // A view is registered only when the ad actually goes full screen, not when it
                // loads.
                UI.registerUserViewedAd(mainActivity);
            }
        };

        AdManagerInterstitialAdLoadCallback loadCallback = new AdManagerInterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(@NonNull AdManagerInterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);

                fab.setEnabled(true);
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(showCallBack);

                // Play a sound once the ad is ready
                new Thread(new SoundStart(getApplicationContext(), mPlayerSound)).start();

                // The countdown lasts 10000 ms and ticks every 960 ms, from 10000 down to 400 ms
                // left, so the button shows 10 down to 0.
                showTimer = new ShowAdCountdownTimer(10000, 960, mainActivity, mInterstitialAd, fab);
                showTimer.start();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

                super.onAdFailedToLoad(loadAdError);
                mInterstitialAd = null;

                // With no ad there is nothing to show, so the screen closes.
                finish();

            }
        };

// Load the ad

        AdManagerInterstitialAd.load(this, getString(R.string.InterstitialID),
                adRequest.build(), loadCallback);

        UI.positionDialogTopRight(this);
    }

    /**
     * Shows the ad if it is loaded and stops the countdown timer
     */
    public void showAd(View v){
        if(mInterstitialAd != null) {
            mInterstitialAd.show(mainActivity);
            // The timer is cancelled once the ad is showing. onResume starts a fresh one because
            // mInterstitialAd stays set.
            if(showTimer!= null) showTimer.cancel();
        }
    }

    /**
     * Back presses are swallowed. The screen is left only through the ad, buy, or finish().
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(mInterstitialAd != null){
            // On the first resume the ad is normally still loading and null, so the first timer
            // starts in onAdLoaded instead. A timer still running is replaced, not doubled.
            if(showTimer!= null) showTimer.cancel();
            showTimer = new ShowAdCountdownTimer(10000,960,mainActivity,mInterstitialAd,fab);
            showTimer.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPlayerSound = null;
    }

    public void buy(View v){UI.openPaidApPage(this,v);}

}

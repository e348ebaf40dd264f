package com.brinevex.android.catclock_free_fixed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.display.DisplayManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Process;
import android.view.Display;
import android.view.Gravity;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.brinevex.android.catclock_free.R;

/**
 * Loads an interstitial ad, plays the notification sound and shows the ad after a countdown
 * while the screen is on.
 */

public class MainActivity extends AppCompatActivity  {

    // The media player used to play the notification sound.
    public static MediaPlayer mediaPlayer;

    public InterstitialAd interstitialAd;
    public CountDownTimer timer;
    public ExtendedFloatingActionButton fab;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking the orientation keeps a rotation from recreating the activity while the ad loads
        // and the countdown runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        setContentView(R.layout.activity_main);

        fab = findViewById(R.id.fab);
        // The button stays disabled until the ad has loaded; the load callback below enables it.
        fab.setEnabled(false);
        fab.setText(R.string.ad_loading);
        fab.setTextColor(getResources().getColor(R.color.magenta, getTheme()));

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        // Set an AdListener for the interstitial Ad.
        interstitialAd.setAdListener(new AdListener() {

            // Play the ad sound and start the countdown when an interstitial ad loads.
            @Override
            public void onAdLoaded() {

                fab.setEnabled(true);

                // Play the Cat notification sound in its own thread.
                Thread thread = new Thread(new SoundPlayerTask());
                thread.start();

                // Start the ad countdown and display the interstitial Ad.
                timer = new CountDownTimer(10000, 960) {

                    // The shown count is the whole seconds left, read on every tick, about every
                    // 960 ms, so it goes from 10 down to 0 over the 10 s countdown.
                    public int secondsLeft = 6;
                    public final String viewAdText = getString(R.string.view_ad);

                    //Called when the countdown has finished, displays the ad.
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onFinish() {
                        //Check screen is on before showing ad.
                        DisplayManager dm = (DisplayManager)
                                getApplication().getSystemService(DISPLAY_SERVICE);
                        // Display 0 is the default display. With the screen off the ad is not
                        // shown, yet the label still changes, leaving showAd to a button press.
                        if(dm.getDisplay(Display.DEFAULT_DISPLAY).getState() == Display.STATE_ON){
                            interstitialAd.show();}

                        fab.setText(viewAdText);
                    }

                    //Called with each countdown tick.
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onTick(long millisUntilFinished) {
                        secondsLeft = (int) (millisUntilFinished / 1000);
                        fab.setText(viewAdText + "  " + secondsLeft);
                    }

                }.start();

            }

            // Called when the interstitial ad has been closed.
            @Override
            public void onAdClosed() {

                // Count how many ads have been shown.
                SharedPreferences preferences =
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // Counts closed ads; StartDownload reads "Counter" to decide whether to post its
                // reminder.
                int adAppearance = preferences.getInt("Counter", 0);
                adAppearance = adAppearance + 1;
                preferences.edit().putInt("Counter", adAppearance).apply();

                finish();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Be quiet and close the app.
                finish();
            }
        });

        final WindowManager.LayoutParams windowManagerLayoutParams = getWindow().getAttributes();
        windowManagerLayoutParams.gravity = Gravity.TOP | Gravity.END;
        // With touches outside ignored and Back doing nothing, the activity ends only through a
        // closed ad, a failed load or buy().
        setFinishOnTouchOutside(false);

    }

    public class SoundPlayerTask implements Runnable, MediaPlayer.OnPreparedListener {

        @Override
        public void run() {

            // Background priority, so the sound player setup does not compete with the UI thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            // Create and play the notification sound.
            if(MainActivity.mediaPlayer == null) {
                // A player is created only while the static field is null, so at most one exists
                // until onStop clears it. create() returns it prepared, so it starts at once and
                // is released when it completes.
                MainActivity.mediaPlayer = MediaPlayer.create(getApplicationContext(),
                        R.raw.notification_decorative);
                mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                onPrepared(mediaPlayer);
            }
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.start();
        }
    }

    /**
     * Opens the store page of the paid app and closes this activity.
     */
    public void buy(View v) {

        // An added sound effect for user interaction feedback.
        v.playSoundEffect(SoundEffectConstants.CLICK);

        Intent adFree20 = new Intent(Intent.ACTION_VIEW);
        adFree20.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.catclock"));
        startActivity(adFree20);

        // Dismiss the activity.
        finish();
    }

    @Override
    public void onBackPressed() {
        // No action (returning to previous activity not required).
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the activity with an ad already loaded starts a fresh 10 s countdown in
        // place of one still running.
        if (interstitialAd.isLoaded()) {
            if (timer != null) {
                timer.cancel();
            }
            timer = new CountDownTimer(10000, 960) {

                public int secondsLeft = 6;
                public final String viewAdText = getString(R.string.view_ad);

                @SuppressLint("SetTextI18n")
                @Override
                public void onFinish() {
                    //Check screen is on before showing ad.
                    DisplayManager dm = (DisplayManager)
                            getApplication().getSystemService(DISPLAY_SERVICE);
                    if(dm.getDisplay(Display.DEFAULT_DISPLAY).getState() == Display.STATE_ON){
                        interstitialAd.show();}
                    fab.setText(viewAdText);
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onTick(long millisUntilFinished) {
                    secondsLeft = (int) (millisUntilFinished / 1000);
                    fab.setText(viewAdText + "  " + secondsLeft);
                }

            }.start();
        }
    }

    //Handles clearing the MediaPlayer instance.
    @Override
    public void onStop() {
        super.onStop();
        // Cleared so that the next SoundPlayerTask creates a new player.
        MainActivity.mediaPlayer = null;
    }

    /**
     * Shows the loaded interstitial ad at once and stops the countdown.
     */
    public void showAd(View v) {

        // Does nothing until the ad has loaded. Cancelling the timer keeps onFinish from showing
        // the ad a second time.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();

            // Cancel the timer.
            if (timer != null) {
                timer.cancel();
            }
        }

    }

}

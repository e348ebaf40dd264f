package com.brinevex.android.cat_clock_free;

import android.app.WallpaperManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.brinevex.android.cat.UI;
import com.brinevex.android.cat_ads.Images;
import com.brinevex.android.cat_ads.Prefs;

/**
 * Activity hosting the preference settings
 */

public class SettingsActivity extends AppCompatActivity {

    /**
     * This flag is static so every activity instance and SettingsFragment share it.
     * onCreatePreferences loads it from Prefs, and start() sets it to true.
     */
    static boolean isWallpaperChanging;

    /**
     * This holds the activity itself, so the background runnables can use it after the lambdas
     * capture it.
     */
    final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        // set up fragment and toolbar

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings, new SettingsFragment())
                .commit();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Button buttonNoStamp = findViewById(R.id.buttonNoStamp);
        // This runs in onResume so the button's visibility is re-evaluated every time the screen
        // returns.
        setNoStamp(this, buttonNoStamp);  // Show or hide the button for removing the stamp
    }

// Start new cycle where there previously was none
    public void start(View v) {

        int cmd = UI.whatToDo(this);
        if (cmd > -1) {
            CatClock.setAlarm(this, cmd);
            // The ad counter is reset only when a cycle starts from a stopped state. Restarting a
            // running cycle keeps a full ad limit.
            if(!isWallpaperChanging) {
                if(Prefs.isAdLimitFull(this)) {Prefs.resetAdsCounter(this);}
            }
            isWallpaperChanging = true;

        } else {
            // With no schedule, the wallpaper is set once off the UI thread. Two spare images
            // (true, then false) are used when notifications are allowed; otherwise the stamped
            // image is used.
            Runnable r = () -> {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);

                if(com.brinevex.android.cat_ads.UI.canShowNotifications(context)) {
                    Images.loadSpareResourceImage(context, wallpaperManager, true);
                    Images.loadSpareResourceImage(context, wallpaperManager, false);
                    }
                else {
                    Images.loadStampedResourceImage(context, wallpaperManager);
                }
            };
            new Thread(r).start();
        }
        // finish() is called straight away. The background thread keeps running with the finishing
        // activity as its context.
        finish(); // after start is selected we should close the settings
    }

    /* *
     * Displays the noStamp button if notifications can be shown and the current image is stamped.
     * Pressing it loads unstamped resource images as wallpaper.
     * */
    private void setNoStamp(Context context, final Button button) {

        // The button is shown only when both conditions hold. Otherwise it is always gone.
        if (com.brinevex.android.cat_ads.UI.canShowNotifications(this) && com.brinevex.android.cat_ads.UI.isImageStamped(this)) {

            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(v1 -> {
                // The button is disabled at once so that repeated taps cannot start extra threads
                // before it is hidden.
                v1.setEnabled(false);

                Runnable r = () -> {

                    // un-stamp the image and also set new wallpaper
                    WallpaperManager wp = WallpaperManager.getInstance(context);
                    Images.loadSpareResourceImage(context, wp, true);
                    Images.loadSpareResourceImage(context, wp, false);

                    // Set button as not visible
                    SettingsActivity.this.runOnUiThread(() -> v1.setVisibility(View.GONE));

                };
                new Thread(r).start();
            });

        } else {
            // make sure button is gone
            button.setVisibility(View.GONE);

        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        SwitchPreferenceCompat wifi;
        ListPreference preference;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);

            // Changes summary to describe change option
            preference = findPreference("change");
            if (preference != null) {
                // The summary is set from the stored value now and from the new value on every
                // change.
                preference.setSummary(changeSummary(preference.getValue()));
                preference.setOnPreferenceChangeListener((preference, newValue) -> {
                    preference.setSummary(changeSummary(newValue.toString()));
                    // Returning true lets the preference store the new value.
                    return true;
                });
            }
            wifi = findPreference("wifi");
            if (wifi != null) {
                wifi.setChecked(wifi.isChecked());}
            isWallpaperChanging = Prefs.isWallpaperChanging(this.getContext());
        }

        /* *
         * Maps the value (preference list index i.e. 1,2,3...) to a summary string for screen display
         *
         * @param change - user selected preference value
         * @return - appropriate display string for the change settings
         */

        private CharSequence changeSummary(String change) {
            String values[];

            // A null or empty value keeps the summary already defined for the preference.
            if (change == null || change.equals("")) {
                return preference.getSummary();
            } else {
                values = getResources().getStringArray(R.array.reply_values);
                String entries[] = getResources().getStringArray(R.array.reply_entries);

                // reply_values and reply_entries must have the same order and length. For example,
                // a match at values[2] displays entries[2].
                for (int i = 0; i < values.length; i++) {  // Display summary based on corresponding value
                    if (values[i].equals(change)) {
                        return entries[i];
                    }
                }
            }
            // A value not found in reply_values gives a null summary.
            return null;
        }
    }
}

package com.brinevex.android.catclock_free_fixed;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.brinevex.android.cat_ads.Prefs;
import com.brinevex.android.cat_clock_free.CatClock;
import com.brinevex.android.catclock_free.R;

import java.io.File;
import java.io.IOException;

/**
 * Settings screen. The start button either schedules the wallpaper changes or sets the bundled
 * cat image as wallpaper.
 */

public class SettingsActivity extends AppCompatActivity {

    /**
     * This activity as a Context, used from the wallpaper thread in start().
     */
    public final Context context = SettingsActivity.this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set the content of the activity to use the settings_activity.xml layout file
        setContentView(R.layout.settings_activity);

        // Display the fragment as the main content.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        SettingsFragment settingsFragment = new SettingsFragment();
        fragmentTransaction.replace(R.id.settings, settingsFragment);
        fragmentTransaction.commit();

        // Show the back button in the action bar.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Called when the user presses the start button located on screen.
     */
    @SuppressLint("ResourceType")
    public void start(View view) {

        File catRegularFile = new File(getFilesDir(), "Cat_image.jpeg");

        //Check to see if wallpaper changing has been enabled
        final SharedPreferences preferences
                = PreferenceManager.getDefaultSharedPreferences(this);
        String s = preferences.getString("change", "0");
        // Same rule as CatClock: null, empty or "0" means wallpaper changing is off, and the
        // bundled image is set instead.
        if(s != null && !s.equals("") && !s.equals("0")){
            // The scheduler mode depends on which files have already been downloaded.
            if (!new File(context.getFilesDir(), "links.txt").exists()){

                // Mode choice in the same order as CatClock: 2 without links.txt, 1 without
                // Cat_image.jpeg, otherwise 0.
                CatClock.setAlarm(SettingsActivity.this, Prefs.FLAG_LOAD_KEYS);

            } else {
                if (!new File(context.getFilesDir(), "Cat_image.jpeg").exists()){
                    CatClock.setAlarm(SettingsActivity.this, Prefs.FLAG_LOAD_IMAGE);
                }else {
                    CatClock.setAlarm(SettingsActivity.this, Prefs.FLAG_CHANGE);
                }
            }

        }else{
            //Set the static image
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    //Use our context to find the Wallpaper manager service
                    WallpaperManager myWallpaperManager = WallpaperManager.getInstance(context);

                    //Set the bundled cat image on the home and lock screen
                    try{
                        // The home screen is set before the lock screen. If either call throws,
                        // the wallpaper is reset with clear().
                        myWallpaperManager.setResource(R.raw.cat1, WallpaperManager.FLAG_SYSTEM);
                        myWallpaperManager.setResource(R.raw.cat1, WallpaperManager.FLAG_LOCK);

                    } catch (IOException e) {
                        e.printStackTrace();
                        //Fall back to the default wallpaper.
                        try {
                            myWallpaperManager.clear();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            };
            // The wallpaper is set on its own thread; finish() below does not wait for it.
            Thread thread = new Thread(task);
            thread.start();
        }
        //Close the settings activity.
        finish();
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        public static final int DEFAULT_INDEX = 0;

        public ListPreference changePreference;
        public SwitchPreferenceCompat wifiPreference;

        @Override
        public void onCreatePreferences(Bundle bundle, String str) {

            // Load preferences from an XML resource
            setPreferencesFromResource(R.xml.root_preferences, str);

            //Show the selected entry as the summary.
            changePreference = findPreference("change");
            if(changePreference != null) {
                // The summary shows the label for the current value rather than the raw value.
                changePreference.setSummary(getEntryLabel(changePreference.getValue()));

                changePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The new value's label becomes the summary, and the value is stored.
                        preference.setSummary(getEntryLabel(newValue.toString()));
                        return true;
                    }
                });
            }

            wifiPreference = findPreference("wifi");
            if(wifiPreference != null) {
                wifiPreference.setChecked(wifiPreference.isChecked());
            }

        }

        /**
         * reply_values and reply_entries are parallel arrays: the label for entryValues[i] is
         * entryOptions[i]. Both must keep the same order, and entryOptions must be at least as
         * long. Returns null when the value is not listed.
         */
        public final CharSequence getEntryLabel(String entryValue){

            //Look up the label that belongs to the given value
            if (entryValue != null && !entryValue.equals("")) {

                String[] entryValues = getResources().getStringArray(R.array.reply_values);
                String[] entryOptions = getResources().getStringArray(R.array.reply_entries);

                //Find the array index of the value and return the label at that index.
                for (int i = 0; i < entryValues.length; i++) {
                    // The first match wins. For values {"0","1","2"} and input "1", the label at
                    // index 1 is returned.
                    if (entryValues[i].equals(entryValue)) {
                        return entryOptions[i];
                    }
                }

            } else{
                // A null or empty value falls back to changePreference.getSummary().
                return changePreference.getSummary();
            }
            return null;
        }

    }
}

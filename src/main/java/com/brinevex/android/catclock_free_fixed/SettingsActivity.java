package com.brinevex.android.catclock_free_fixed;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.View;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import b.b.c.g;
import b.k.b.r;
import b.k.b.z;
import b.o.f;
import b.o.i;
import b.o.j;

import com.catclock.app.tasks.AlarmScheduler;
import com.brinevex.android.catclock_free.R;

import java.io.File;
import java.io.IOException;

/**
 * Settings screen. The start button either schedules the wallpaper changes or sets the bundled
 * cat image as wallpaper.
 */

public class SettingsActivity extends g {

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
        r fragmentManager = k();
        z fragmentTransaction = new b.k.b.a_2(fragmentManager);
        SettingsFragment settingsFragment = new SettingsFragment();
        fragmentTransaction.e(R.id.settings, settingsFragment);
        fragmentTransaction.c();

        // Show the back button in the action bar.
        final b.b.c.a_2 actionBar = p();
        if (actionBar != null) {
            actionBar.c(true);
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
                = j.a(this);
        String s = preferences.getString("change", "0");
        // Same rule as CatClock: null, empty or "0" means wallpaper changing is off, and the
        // bundled image is set instead.
        if(s != null && !s.equals("") && !s.equals("0")){
            // The scheduler mode depends on which files have already been downloaded.
            if (!new File(context.getFilesDir(), "links.txt").exists()){

                // Mode choice in the same order as CatClock: 2 without links.txt, 1 without
                // Cat_image.jpeg, otherwise 0.
                new AlarmScheduler(SettingsActivity.this, 2);

            } else {
                if (!new File(context.getFilesDir(), "Cat_image.jpeg").exists()){
                    new AlarmScheduler(SettingsActivity.this, 1);
                }else {
                    new AlarmScheduler(SettingsActivity.this, 0);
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

    public static class SettingsFragment extends f {

        public static final int DEFAULT_INDEX = 0;

        public ListPreference changePreference;
        public SwitchPreferenceCompat wifiPreference;

        @Override
        public void u0(Bundle bundle, String str) {

            // Load preferences from an XML resource
            j mPreferenceManager = this.U;

            if (mPreferenceManager == null) {
                // The preference manager must exist before the screen can be built.
                throw new RuntimeException("This should be called after super.onCreate.");
            }
            Context mContext = this.l();
            mPreferenceManager.e = true;
            i preferenceInflater = new i(mContext, mPreferenceManager);

            XmlResourceParser parser = mContext.getResources().
                    getXml(R.xml.root_preferences);

            Preference inflatedPreference;
            try {
                inflatedPreference = preferenceInflater.c(parser, null);
            } finally {
                parser.close();
            }
            // The root element of root_preferences must be a PreferenceScreen, or this cast
            // throws.
            PreferenceScreen rootScreen = (PreferenceScreen) inflatedPreference;
            Preference rootPreferences = rootScreen;
            rootPreferences.w(mPreferenceManager);
            SharedPreferences.Editor editor = mPreferenceManager.d;
            if (editor != null) {
                editor.apply();
            }
            mPreferenceManager.e = false;
            // With a non-null key, the subtree with that key becomes the shown root and must
            // itself be a PreferenceScreen.
            if (str != null) {
                rootPreferences = rootScreen.P(str);
                boolean isPreferenceScreen = rootPreferences instanceof PreferenceScreen;
                if (!isPreferenceScreen) {
                    throw new IllegalArgumentException("Preference object with key " + str + " is not a PreferenceScreen");
                }
            }
            PreferenceScreen preferenceScreen2 = (PreferenceScreen) rootPreferences;
            j mPreferenceManager2 = this.U;
            PreferenceGroup mPreferenceScreen = mPreferenceManager2.g;
            boolean screenChanged = false;
            // The screen is swapped only when it differs, and the previous screen's A() runs
            // before it is replaced.
            if (preferenceScreen2 != mPreferenceScreen) {
                if (mPreferenceScreen != null) {
                    mPreferenceScreen.A();
                }

                mPreferenceManager2.g = preferenceScreen2;
                screenChanged = true;
            }

            if (screenChanged && preferenceScreen2 != null) {
                this.W = true;
                // Message 1 is posted only when none is pending, so repeated calls do not queue
                // duplicates.
                if (this.X && !this.Z.hasMessages(1)) {
                    this.Z.obtainMessage(1).sendToTarget();
                }
            }

            //Show the selected entry as the summary.
            changePreference = (ListPreference) d("change");
            if(changePreference != null) {
                // The summary shows the label for the current value rather than the raw value.
                changePreference.M(getEntryLabel(changePreference.W));

                changePreference.f_3 = new Preference.d() {};
            }

            wifiPreference = (SwitchPreferenceCompat) d("wifi");
            if(wifiPreference != null) {
                wifiPreference.P(wifiPreference.O);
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

                String[] entryValues = u().getStringArray(R.array.reply_values);
                String[] entryOptions = u().getStringArray(R.array.reply_entries);

                //Find the array index of the value and return the label at that index.
                for (int i = 0; i < entryValues.length; i++) {
                    // The first match wins. For values {"0","1","2"} and input "1", the label at
                    // index 1 is returned.
                    if (entryValues[i].equals(entryValue)) {
                        return entryOptions[i];
                    }
                }

            } else{
                // A null or empty value falls back to changePreference.q().
                return changePreference.q();
            }
            return null;
        }

    }
}

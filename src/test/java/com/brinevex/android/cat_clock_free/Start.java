/*
 * Boots the app the way the launcher would and prints a text snapshot of its first screen, with no
 * assertions. It resolves the package's launch intent to an activity class, then builds and sets
 * up that activity with the intent. It prints the action bar title, each top-level preference with
 * its on/off state and summary, and the label of every visible plain button in the window.
 */
package com.brinevex.android.cat_clock_free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.TwoStatePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app under Robolectric as Android would (the manifest's Application is
 * created, then its launcher activity opens) and prints what the screen shows. Not a test; run it
 * with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // and the next line would then throw.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // This cast, and the fragment lookup below, expect an AppCompatActivity with a
        // PreferenceFragmentCompat in the settings container.
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("== " + activity.getSupportActionBar().getTitle());
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        print(fragment.getPreferenceScreen());
        print(activity.getWindow().getDecorView());
    }

    /**
     * Walks only the group's direct children, so a nested category prints as one line without its
     * contents.
     */
    private static void print(PreferenceGroup group) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            // Two-state preferences such as switches get " [on]" or " [off]"; all others get
            // nothing appended.
            String state = preference instanceof TwoStatePreference
                    ? (((TwoStatePreference) preference).isChecked() ? " [on]" : " [off]") : "";
            System.out.println(preference.getTitle() + state + ": " + preference.getSummary());
        }
    }

    private static void print(View view) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // CompoundButton subclasses are excluded so only push buttons print. A matching Button
        // ends the descent, and leaf views that are not buttons print nothing.
        if (view instanceof Button && !(view instanceof CompoundButton)) {
            System.out.println("[" + ((Button) view).getText() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

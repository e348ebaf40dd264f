/*
 * Checks that registering an ad view finishes the activity and counts the view in Prefs. After two
 * views the limit is full, and the third brings the count back to 0 with the limit no longer full.
 */
package com.brinevex.android.cat_ads;

import static com.brinevex.android.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void viewsCountAndWrapAfterTheLimit() {
        int[] expected = {1, 2, 0};
        boolean[] full = {false, true, false};
        for (int i = 0; i < expected.length; i++) {
            // A fresh activity for each view, since each registration finishes the one it gets.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            UI.registerUserViewedAd(activity);
            assertTrue(activity.isFinishing());
            assertEquals(expected[i], Prefs.getAdsShown(app()));
            assertEquals(full[i], Prefs.isAdLimitFull(app()));
        }
        assertFalse(Prefs.isAdLimitFull(app()));
    }
}

/*
 * Stand-in for Google Mobile Ads (not served, and an ad service is not rebuilt): only the members
 * that the app calls. Loads answer on the main looper; no network is used and no ad is drawn.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

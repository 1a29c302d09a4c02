// Stand-in for Google Mobile Ads (not served by any reachable registry): only the members the app calls.
package com.google.android.gms.ads;

/** An ad request; the stand-in carries nothing in it. */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

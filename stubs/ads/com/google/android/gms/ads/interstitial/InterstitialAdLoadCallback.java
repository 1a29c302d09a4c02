// Stand-in for Google Mobile Ads (not served by any reachable registry): only the members the app calls.
package com.google.android.gms.ads.interstitial;

/** Told when an interstitial has been loaded. */
public abstract class InterstitialAdLoadCallback {

    /**
     * There is no onAdFailedToLoad here, which the real callback also has.
     */
    public abstract void onAdLoaded(InterstitialAd interstitialAd);
}

/*
 * Loads interstitial ads, each with its own ad unit id from string resources, and keeps each
 * loaded ad in one of four static fields. Loading is asynchronous, and a field is set only in
 * onAdLoaded. It stays null, or keeps its old ad, until a load succeeds. A failed load changes
 * nothing, because only success is handled.
 */
package app.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import flamengo.papeldeparede.vikkynsnorth.R;

/**
 * The four interstitial slots. Each loadInterstitial call loads one ad into its own slot; the
 * screens show the first loaded slot, clear it and load the next.
 */
public class AdLoader {
    public static InterstitialAd interstitialOne;
    public static InterstitialAd interstitialTwo;
    public static InterstitialAd interstitialThree;
    public static InterstitialAd interstitialFour;

    public static void loadInterstitialOne(Activity activity) {
        // A new request is built per call. Calling again while a load is pending starts a second
        // load, and whichever finishes last fills the slot.
        InterstitialAd.load(activity, activity.getString(R.string.id_intersticial01), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                interstitialOne = interstitialAd;
            }
        });
    }

    public static void loadInterstitialTwo(Activity activity) {
        InterstitialAd.load(activity, activity.getString(R.string.id_intersticial02), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                interstitialTwo = interstitialAd;
            }
        });
    }

    public static void loadInterstitialThree(Activity activity) {
        InterstitialAd.load(activity, activity.getString(R.string.id_intersticial03), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                interstitialThree = interstitialAd;
            }
        });
    }

    public static void loadInterstitialFour(Activity activity) {
        InterstitialAd.load(activity, activity.getString(R.string.id_intersticial04), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                interstitialFour = interstitialAd;
            }
        });
    }
}

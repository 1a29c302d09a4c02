// Stand-in for Google Mobile Ads (not served by any reachable registry): only the members the app calls.
package com.google.android.gms.ads;

/** Why an ad could not be shown. */
public class AdError {
}

// Stand-in for Google Mobile Ads (not served by any reachable registry): only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;

/** Size of a banner in dp. */
public class AdSize {
    final int width;
    final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** An anchored adaptive banner of the given width: 50 dp high, as the smallest real ones. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The context is not read here, while the real method measures the device's screen to
        // choose the height.
        return new AdSize(width, 50);
    }
}

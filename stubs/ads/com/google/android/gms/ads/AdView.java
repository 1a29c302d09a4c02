// Stand-in for Google Mobile Ads (not served by any reachable registry): only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** A banner: the stand-in shows a plain grey strip labelled as an ad once an ad is loaded. */
public class AdView extends TextView {
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
    }

    /**
     * The unit id is dropped here; the real AdView keeps it for its ad requests.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest adRequest) {
        setBackgroundColor(Color.LTGRAY);
        setText("Anúncio");
        if (adSize != null) {
            setHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
        }
    }
}

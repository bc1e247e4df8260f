// Stand-in for Google Mobile Ads' banner AdView: an empty FrameLayout (wrap_content measures 0, as an
// unfilled banner) that never gets an ad; each loadAd reports onAdFailedToLoad on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs no ad size or unit id first, unlike the SDK, which throws when they are unset at
     * loadAd.
     */
    public void loadAd(AdRequest adRequest) {
        // Delivered later, like the real SDK, so a listener set just after loadAd still hears it.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) adListener.onAdFailedToLoad(
                    new LoadAdError(3, "No fill: ad stand-in never serves an ad."));
        });
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }
}

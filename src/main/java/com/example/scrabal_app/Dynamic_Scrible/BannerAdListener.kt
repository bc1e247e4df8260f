/*
 * Banner ad listener whose only active callback, onAdLoaded, makes the activity's mAdView visible;
 * click, close, open and load-failure callbacks do nothing.
 */
package com.example.scrabal_app.Dynamic_Scrible

import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

class BannerAdListener(private val activity: Dynamic_scrible_Activity) : AdListener() {
    override fun onAdClicked() {}
    override fun onAdClosed() {}
    override fun onAdFailedToLoad(adError: LoadAdError) {}
    override fun onAdOpened() {}
    override fun onAdLoaded() {
        activity.mAdView.visibility = View.VISIBLE
    }
}

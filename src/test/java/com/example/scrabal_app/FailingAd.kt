/*
 * Models a loaded interstitial ad whose show call never displays anything and instead reports a
 * failure to its callback.
 */
package com.example.scrabal_app

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd

/** A loaded interstitial that fails to show, as a real one can when the screen is not ready for it. */
class FailingAd : InterstitialAd() {
    private var callback: FullScreenContentCallback? = null

    override fun getFullScreenContentCallback() = callback

    override fun setFullScreenContentCallback(callback: FullScreenContentCallback?) {
        this.callback = callback
    }

    override fun show(activity: Activity) {
        // A callback must be set first; without one, the !! throws.
        callback!!.onAdFailedToShowFullScreenContent(AdError(0, "The ad could not be shown."))
    }
}

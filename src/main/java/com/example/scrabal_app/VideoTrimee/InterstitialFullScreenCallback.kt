package com.example.scrabal_app.VideoTrimee

import android.util.Log

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class InterstitialFullScreenCallback(private val mActivity:ActVideoTrimmer) : FullScreenContentCallback() {
    /**
     * The import starts only once the user closes the ad, so the video work never begins under the
     * full-screen ad.
     */
    override fun onAdDismissedFullScreenContent() {
       mActivity.ImportVideo()
    }

    /**
     * An ad that fails to show can't be shown again: the import starts without it.
     */
    override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
        Log.d("tag", "onAdFailedToShowFullScreenContent")
        mActivity.mInterstitialAd = null
        mActivity.ImportVideo()
    }

    override fun onAdShowedFullScreenContent() {
        Log.d("tag", "onAdShowedFullScreenContent")
        // Clear the reference once the ad has been shown.
        mActivity.mInterstitialAd = null
    }
}

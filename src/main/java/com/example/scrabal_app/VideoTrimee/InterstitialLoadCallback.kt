/*
 * Stores the outcome of an interstitial ad load on the activity's mInterstitialAd, clearing it
 * when loading fails.
 */
package com.example.scrabal_app.VideoTrimee

import android.util.Log

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class InterstitialLoadCallback(private val mActivity: ActVideoTrimmer) : InterstitialAdLoadCallback() {


    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        Log.d("tag", "onAdFailedToLoad")
        mActivity.mInterstitialAd = null
    }

    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        Log.d("tag", "onAdLoaded")
        mActivity.mInterstitialAd = interstitialAd
        // Attaching this callback makes dismissing the ad, or failing to show it, start the video
        // import.
        mActivity.mInterstitialAd?.fullScreenContentCallback=InterstitialFullScreenCallback(mActivity)
    }
}

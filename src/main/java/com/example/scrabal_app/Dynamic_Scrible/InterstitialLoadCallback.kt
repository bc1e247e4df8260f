package com.example.scrabal_app.Dynamic_Scrible

import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class InterstitialLoadCallback(private val activity: Dynamic_scrible_Activity): InterstitialAdLoadCallback() {
    override fun onAdFailedToLoad(adError: LoadAdError) {
        // Handle the error
        Log.d("tag", "onAdFailedToLoad")
        // Null means no ad is ready to show.
        activity.mInterstitialAd = null
    }

    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        activity.mInterstitialAd = interstitialAd
        Log.d("tag", "onAdLoaded")
        // Set when the ad loads, so it is in place before the ad is shown.
        activity.mInterstitialAd!!.fullScreenContentCallback = object: FullScreenContentCallback(){
            // Video creation continues only once the user closes the ad.
            override fun onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                activity.CreateVideoFun()
            }

            // An ad that fails to show can't be shown again: video creation starts without it.
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Called when fullscreen content failed to show.
                Log.d("tag", "onAdFailedToShowFullScreenContent")
                activity.mInterstitialAd = null
                activity.CreateVideoFun()
            }



            override fun onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                Log.d("tag", "onAdShowedFullScreenContent")
                // Cleared once shown because an interstitial can be shown only once; a new one
                // must be loaded.
                activity.mInterstitialAd  = null
            }
        }
    }
}

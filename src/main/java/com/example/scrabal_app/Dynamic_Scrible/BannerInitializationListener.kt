/*
 * Singleton handed to ad initialization; its onInitializationComplete ignores the reported
 * InitializationStatus, so completion starts no further work.
 */
package com.example.scrabal_app.Dynamic_Scrible

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

/** No-op init listener for the AdMob stack. */
object BannerInitializationListener : OnInitializationCompleteListener {
    override fun onInitializationComplete(status: InitializationStatus) {}
}

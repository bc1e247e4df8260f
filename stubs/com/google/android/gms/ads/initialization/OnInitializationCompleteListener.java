// Stand-in for Google Mobile Ads' OnInitializationCompleteListener (a SAM, so Kotlin lambdas fit).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}

// Stand-in for Google Mobile Ads' InitializationStatus (callers only receive it).
package com.google.android.gms.ads.initialization;

/**
 * Has no getAdapterStatusMap, unlike the SDK's interface.
 */
public interface InitializationStatus {
}

// Stand-in for the Google Mobile Ads SDK's native ad (see ../Ads.kt): never loaded.
package com.google.android.gms.ads.nativead

abstract class NativeAd {
    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(ad: NativeAd)
    }
}

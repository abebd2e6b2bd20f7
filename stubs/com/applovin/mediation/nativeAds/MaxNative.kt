// Stand-in for the AppLovin MAX SDK's native ads (see ../Max.kt): never filled.
package com.applovin.mediation.nativeAds

import android.content.Context
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError

abstract class MaxNativeAdListener {
    open fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {}
    open fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {}
    open fun onNativeAdClicked(ad: MaxAd) {}
}

/**
 * In the real SDK, loadAd requests an ad and reports to the listener; here the listener is dropped
 * and nothing is requested.
 */
class MaxNativeAdLoader(adUnitId: String, context: Context) {
    fun setNativeAdListener(listener: MaxNativeAdListener) {}
    fun loadAd() {}
    fun loadAd(view: MaxNativeAdView) {}
    fun destroy(ad: MaxAd?) {}
}

class MaxNativeAdViewBinder private constructor() {
    class Builder(layoutId: Int) {
        fun setTitleTextViewId(id: Int) = this
        fun setBodyTextViewId(id: Int) = this
        fun setAdvertiserTextViewId(id: Int) = this
        fun setIconImageViewId(id: Int) = this
        fun setMediaContentViewGroupId(id: Int) = this
        fun setOptionsContentViewGroupId(id: Int) = this
        fun setCallToActionButtonId(id: Int) = this
        fun build() = MaxNativeAdViewBinder()
    }
}

class MaxNativeAdView(binder: MaxNativeAdViewBinder, context: Context) : FrameLayout(context)

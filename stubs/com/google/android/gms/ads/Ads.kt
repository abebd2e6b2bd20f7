// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the members the app
// calls. No ad ever fills and no load callback is ever called, so the app's fallbacks run.
package com.google.android.gms.ads

import android.content.Context
import android.widget.FrameLayout
import com.google.android.gms.ads.nativead.NativeAd

class LoadAdError(val code: Int, val message: String)

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

/** A banner size; the anchored adaptive one is 15% of the screen's height, 50 to 90 dp. */
class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int): AdSize {
            val metrics = context.resources.displayMetrics
            val heightDp = (metrics.heightPixels / metrics.density * 0.15f).toInt()
            return AdSize(width, heightDp.coerceIn(50, 90))
        }
    }
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
    open fun onAdOpened() {}
    open fun onAdClicked() {}
    open fun onAdClosed() {}
}

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdDismissedFullScreenContent() {}
}

class AdView(context: Context) : FrameLayout(context) {
    fun setAdSize(size: AdSize) {}
    fun setAdUnitId(id: String) {}
    fun setAdListener(listener: AdListener) {}
    fun loadAd(request: AdRequest) {}
    fun destroy() {}
}

class AdLoader private constructor() {
    class Builder(context: Context, adUnitId: String) {
        fun withAdListener(listener: AdListener) = this
        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener) = this
        fun build() = AdLoader()
    }

    fun loadAd(request: AdRequest) {}
}

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: Any)
}

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {}
}

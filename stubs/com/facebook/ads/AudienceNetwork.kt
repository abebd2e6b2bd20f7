// Stand-in for Meta's Audience Network SDK, which no registry here serves: the members the app
// calls. No ad ever fills and no listener is ever called.
package com.facebook.ads

import android.content.Context

interface Ad

class AdError(val errorCode: Int, val errorMessage: String)

enum class CacheFlag { ALL }

interface InterstitialAdListener {
    fun onInterstitialDisplayed(ad: Ad)
    fun onInterstitialDismissed(ad: Ad)
    fun onError(ad: Ad, adError: AdError)
    fun onAdLoaded(ad: Ad)
    fun onAdClicked(ad: Ad)
    fun onLoggingImpression(ad: Ad)
}

class InterstitialAd(context: Context?, placementId: String) : Ad {
    class LoadConfig internal constructor()

    class LoadConfigBuilder internal constructor() {
        fun withAdListener(listener: InterstitialAdListener) = this
        fun withCacheFlags(flags: CacheFlag) = this
        fun build() = LoadConfig()
    }

    fun buildLoadAdConfig() = LoadConfigBuilder()
    fun loadAd(config: LoadConfig) {}
    fun show() = false
}

object AudienceNetworkAds {
    @JvmStatic
    fun initialize(context: Context) {}
}

class AdView
class NativeAd
class NativeBannerAd
class NativeAdLayout

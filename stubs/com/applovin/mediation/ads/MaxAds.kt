// Stand-in for the AppLovin MAX SDK's banner (see ../Max.kt): never filled.
package com.applovin.mediation.ads

import android.content.Context
import android.widget.FrameLayout
import com.applovin.mediation.MaxAdViewAdListener

class MaxAdView(adUnitId: String, context: Context) : FrameLayout(context) {
    fun setListener(listener: MaxAdViewAdListener) {}
    fun loadAd() {}
    fun destroy() {}
}

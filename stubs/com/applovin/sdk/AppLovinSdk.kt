// Stand-in for the AppLovin SDK's entry point (see ../mediation/Max.kt): initialises nothing.
package com.applovin.sdk

import android.content.Context

fun interface SdkInitializationListener {
    fun onSdkInitialized(configuration: Any)
}

class AppLovinSdk private constructor() {
    fun setMediationProvider(provider: String) {}

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = AppLovinSdk()

        @JvmStatic
        fun initializeSdk(context: Context, listener: SdkInitializationListener) {}
    }
}

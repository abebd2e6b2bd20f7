// Stand-in for the AppLovin MAX SDK's interstitial (see ../Max.kt): never filled, never ready.
// Java, since the app reads isReady both as a property and as a call.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
  public MaxInterstitialAd(String adUnitId, Activity activity) {}

  public boolean isReady() {
    return false;
  }

  public void setListener(MaxAdListener listener) {}

  public void loadAd() {}

  public void showAd() {}

  public void destroy() {}
}

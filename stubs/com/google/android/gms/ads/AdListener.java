// Google Mobile Ads SDK 的替身：横幅广告的监听器。
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {}

    public void onAdLoaded() {}

    public void onAdClosed() {}

    public void onAdOpened() {}

    public void onAdClicked() {}

    public void onAdImpression() {}
}

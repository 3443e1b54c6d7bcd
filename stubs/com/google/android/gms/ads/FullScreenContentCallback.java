// Google Mobile Ads SDK 的替身：全屏广告的回调。
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdFailedToShowFullScreenContent(AdError adError) {}

    public void onAdShowedFullScreenContent() {}

    public void onAdDismissedFullScreenContent() {}

    public void onAdImpression() {}
}

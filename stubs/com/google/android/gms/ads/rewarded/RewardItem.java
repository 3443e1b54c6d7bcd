// Google Mobile Ads SDK 的替身：激励广告的奖励。
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}

// Google Mobile Ads SDK 的替身：初始化状态。
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}

// Google Mobile Ads SDK 的替身：初始化完成的监听器。
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}

// Google Mobile Ads SDK 的替身：初始化立即完成；每次加载都有广告，设备没有可用网络时以网络错误失败。回调都投递到主线程。
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.function.Consumer;

public class MobileAds {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        post(() -> listener.onInitializationComplete(new InitializationStatus() {}));
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** 加载一个广告：有网络时 loaded，没有时 failed。 */
    public static void load(Context context, Runnable loaded, Consumer<LoadAdError> failed) {
        // Only connectivity, read once at call time, is checked; the SDK fetches an ad and can
        // fail for other reasons.
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean online = network != null && network.isConnected();
        post(() -> {
            if (online) loaded.run();
            else failed.accept(new LoadAdError(ERROR_CODE_NETWORK_ERROR, "Network error"));
        });
    }

    /** 全屏广告的展示：打开、曝光、（奖励）、关闭。 */
    public static void show(FullScreenContentCallback callback, Runnable reward) {
        // No ad appears on screen; all callbacks fire back to back in one main-thread task.
        post(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            reward.run();
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}

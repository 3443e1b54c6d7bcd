// Google Mobile Ads SDK 的替身：广告加载错误。
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}

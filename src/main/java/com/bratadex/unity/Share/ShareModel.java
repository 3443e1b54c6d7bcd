/*
 * Starts a share of Header.SHARE_URL under request code 9002 and turns the later activity result
 * into a ShareCallback message. The Facebook and Twitter shares first try that app's ACTION_SEND
 * handler. Without the app, they open the site's web share page with the URL encoded into the
 * query. Other shares go through the system chooser.
 */
package com.bratadex.unity.Share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.bratadex.unity.Header;
import com.bratadex.unity.UnityToAndroid;

/**
 * 用系统的分享 Intent 分享 Header.SHARE_URL，结果通过 ShareCallback 回给 Unity：1 成功，0 失败。
 */
public class ShareModel {
    private final String TAG = "SDK_Share";

    // 分享请求码
    private static final int REQUEST_CODE_SHARE = 9002;

    public void onCreate() {
        Log.d(TAG, "onCreate: 分享初始化");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, such as sign-in's 9001, are ignored here; any
        // resultCode other than RESULT_OK, cancel included, reports failure.
        if (requestCode == REQUEST_CODE_SHARE) {
            UnityToAndroid.getInstance().callUnity("ShareCallback", resultCode == Activity.RESULT_OK ? "1" : "0");
        }
    }

    public void ShareToFaceBook() {
        share("com.facebook.katana", "https://www.facebook.com/sharer/sharer.php?u=");
    }

    public void ShareToTwitter() {
        share("com.twitter.android", "https://twitter.com/intent/tweet?url=");
    }

    public void ShareToOtherAPP() {
        getActivity().startActivityForResult(Intent.createChooser(shareIntent(), "分享"), REQUEST_CODE_SHARE);
    }

    //有这个应用就交给它分享，没有就打开它的网页分享
    private void share(String packageName, String webShareUrl) {
        Intent intent = shareIntent().setPackage(packageName);
        if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webShareUrl + Uri.encode(Header.SHARE_URL)));
        }
        getActivity().startActivityForResult(intent, REQUEST_CODE_SHARE);
    }

    private Intent shareIntent() {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, Header.SHARE_URL);
    }

    private Activity getActivity() {
        return UnityToAndroid.getInstance().getActivity();
    }
}

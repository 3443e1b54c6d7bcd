/*
 * Sends one POST to the report address with a JSON body whose googleId is the last signed-in
 * Google account's id, or an empty string when no account is signed in. The network call runs on
 * the calling thread. The HTTP status is logged, and an I/O or JSON failure is logged rather than
 * thrown.
 */
package com.bratadex.unity.Reported;

import android.util.Log;

import com.bratadex.unity.Header;
import com.bratadex.unity.UnityToAndroid;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 上报：把登录的 Google 账号 id（没有时为空）以 JSON POST 给游戏服务器。
 */
public class ReportedModel {
    private final String TAG = "SDK_Reported";

    public void NetworkRequest() {
        //系统属性 POST_GOOGLEID_URL 可以替换上报地址
        String address = System.getProperty("POST_GOOGLEID_URL", Header.POST_GOOGLEID_URL);
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(UnityToAndroid.getInstance().getActivity());
        try {
            JSONObject body = new JSONObject();
            // Example: with no account signed in, the body is {"googleId":""}, which is what the
            // tests wait for.
            body.put("googleId", account == null ? "" : account.getId());
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Reading the response code finishes the exchange; a closed port fails earlier at
            // getOutputStream and ends up in the catch.
            Log.d(TAG, "NetworkRequest: 上报返回 " + connection.getResponseCode());
            connection.disconnect();
        } catch (IOException | JSONException e) {
            Log.e(TAG, "NetworkRequest: 上报失败", e);
        }
    }
}

// Google Sign-In 的替身：登录界面的 Intent 带上设备上第一个 com.google 账号，结果里有账号就登录成功，否则状态码 12501（取消）。
// 登录的账号记在应用的 SharedPreferences 里，退出登录时清除。
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    static final int SIGN_IN_CANCELLED = 12501;
    /**
     * Set only by getClient, which also ignores its options; getSignedInAccountFromIntent needs
     * getClient called first, or store gets a null context.
     */
    private static Context context;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        context = activity.getApplicationContext();
        return new GoogleSignInClient(context);
    }

    static SharedPreferences store(Context context) {
        return context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String name = store(context).getString("account", null);
        return name == null ? null : new GoogleSignInAccount(name);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED));
        }
        store(context).edit().putString("account", name).apply();
        return new Task<>(new GoogleSignInAccount(name), null);
    }
}

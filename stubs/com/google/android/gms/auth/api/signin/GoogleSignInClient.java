// Google Sign-In 的替身：登录客户端。
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        if (accounts.length > 0) {
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, accounts[0].name);
        }
        return intent;
    }

    /**
     * Only the stored name is removed; the returned task is already complete with no error.
     */
    public Task<Void> signOut() {
        GoogleSignIn.store(context).edit().remove("account").apply();
        return new Task<>(null, null);
    }
}

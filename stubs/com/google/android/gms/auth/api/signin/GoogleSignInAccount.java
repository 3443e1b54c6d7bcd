// Google Sign-In 的替身：登录的账号，id 即账号名。
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;

    GoogleSignInAccount(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

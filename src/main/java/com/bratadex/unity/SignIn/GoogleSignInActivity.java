/*
 * Wraps a GoogleSignInClient built in onCreate, which must run before signIn or SignOut, or those
 * calls hit a null client. onStart reports an account that is already signed in. signIn launches
 * the sign-in screen under request code 9001, and onActivityResult reads the account back out of
 * the returned intent. Every outcome goes back to Unity by function name.
 */
package com.bratadex.unity.SignIn;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.bratadex.unity.Header;
import com.bratadex.unity.UnityToAndroid;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

/**
 * Google 登录：结果通过 LoginSucceedCallback（账号 id）或 LoginFailedCallback（状态码）回给 Unity。
 */
public class GoogleSignInActivity {
    private final String TAG = "SDK_SignIn";

    // Google 登录请求码，和 UnityToAndroid 里的一致
    private static final int RC_SIGN_IN = 9001;

    private GoogleSignInClient mGoogleSignInClient;

    public void onCreate(Activity activity) {
        //请求 id token 和邮箱
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(Header.SERVER_CLIENT_ID)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
    }

    public void onStart() {
        //已经登录过，直接回调登录成功
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity());
        if (account != null) {
            // Runs on every start, so coming back to the foreground repeats the success message;
            // the tests see it twice after a stop and start.
            callUnity("LoginSucceedCallback", account.getId());
        }
    }

    public void signIn() {
        getActivity().startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    public void SignOut() {
        // The listener fires on completion whether or not sign-out succeeded, always with an empty
        // message.
        mGoogleSignInClient.signOut().addOnCompleteListener(getActivity(), task -> callUnity("SignOutCallback", ""));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so the caller must route only sign-in results here; an
        // intent with no account throws ApiException, for example status 12501 when no account is
        // on the device.
        try {
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            Log.d(TAG, "onActivityResult: 登录成功");
            callUnity("LoginSucceedCallback", account.getId());
        } catch (ApiException e) {
            Log.d(TAG, "onActivityResult: 登录失败:" + e.getStatusCode());
            callUnity("LoginFailedCallback", String.valueOf(e.getStatusCode()));
        }
    }

    private Activity getActivity() {
        return UnityToAndroid.getInstance().getActivity();
    }

    private boolean callUnity(String functionName, String message) {
        return UnityToAndroid.getInstance().callUnity(functionName, message);
    }
}

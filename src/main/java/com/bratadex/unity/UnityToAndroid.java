/*
 * A singleton bridge between a Unity game and native Android services: Unity calls its public
 * methods, and each call goes to a helper object for sign-in, ads, reporting, payment or sharing.
 * onCreate is meant to run first, with the Unity activity. It stores that activity, sets up the
 * sign-in, ads and share helpers, and starts the report request on a background thread. Calls back
 * into the game go through callUnity, which uses reflection to reach UnityPlayer.UnitySendMessage.
 * DoRun lets Unity call any public no-argument method here by its name.
 */
package com.bratadex.unity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

import com.bratadex.unity.Ads.AdsModel;
import com.bratadex.unity.Pay.PayActivity;
import com.bratadex.unity.Reported.ReportedModel;
import com.bratadex.unity.Share.ShareModel;
import com.bratadex.unity.SignIn.GoogleSignInActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UnityToAndroid {

    /**
     * Shared by every caller that uses getInstance. The constructor is public, so code that calls
     * it directly gets a separate bridge with its own helpers.
     */
    private static UnityToAndroid m_self = null;

    // Google 登录请求码
    private static final int REQUEST_CODE_SIGN_IN = 9001;

    /**
     * callUnity sends every message to the Unity object with this name.
     */
    private final String gameObjectName = "GameManager";

    private final String TAG = "UnityToAndroid";

    /**
     * Set by onCreate, or filled in later by getActivity through reflection.
     */
    private Activity _unityActivity;

    //google登录控制类
    private GoogleSignInActivity googleActivity;

    public GoogleSignInActivity getGoogleSingIn() {
        // Each helper is created on first use and then kept, so onCreate, the lifecycle calls and
        // later Unity calls all work on the same instance.
        if (googleActivity == null) {
            googleActivity = new GoogleSignInActivity();
        }
        return googleActivity;
    }

    //google广告控制类
    private AdsModel _adsModel;

    public AdsModel get_adsModel() {
        if (_adsModel == null) {
            _adsModel = new AdsModel();
        }
        return _adsModel;
    }

    //上报
    private ReportedModel _reportedModel;

    public ReportedModel getReportedModel() {
        if (_reportedModel == null) {
            _reportedModel = new ReportedModel();
        }
        return _reportedModel;
    }

    //google pay
    private PayActivity _payActivity;

    public PayActivity getPayActivity() {
        if (_payActivity == null) {
            _payActivity = new PayActivity();
        }
        return _payActivity;
    }

    //分享
    private ShareModel _shareModel;

    public ShareModel getShareModel() {
        if (_shareModel == null) {
            _shareModel = new ShareModel();
        }
        return _shareModel;
    }

    //单例
    public static UnityToAndroid getInstance() {
        if (m_self == null) {
            m_self = new UnityToAndroid();
        }
        return m_self;
    }

    public UnityToAndroid() {
    }


    //完成的时候调用
    public void onCreate(Activity activity) {
        //第一件事，获得unity的
        _unityActivity = activity;
        // A null activity throws here, before any helper is set up.
        Log.d(TAG, "onCreate: " + _unityActivity.getComponentName());

        //Google登录
        getGoogleSingIn().onCreate(activity);
        //google广告
        get_adsModel().onCreate();
        //分享
        getShareModel().onCreate();

        //发送网络请求
        new Thread() {
            @Override
            public void run() {
                // The report request runs on its own thread, so onCreate returns without waiting
                // for it.
                networkRequest();
            }
        }.start();
    }

    public void onStart() {
        get_adsModel().onStart();
        getGoogleSingIn().onStart();
    }

    public void onNewIntent() {
        get_adsModel().onNewIntent();
    }

    //用来处理activity回来的
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with code 9001 goes to the sign-in helper. Any other code, such as one from a
        // share dialog, is logged and passed to the share helper.
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            getGoogleSingIn().onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult: " + requestCode);
            getShareModel().onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onDestroy() {

        new Thread() {
            @Override
            public void run() {
                // Sends the same report again when the activity is destroyed, also on a new
                // thread.
                networkRequest();
            }
        }.start();

    }

    /**
     * The game methods from here on take no arguments, so Unity can call them by name through
     * DoRun.
     */
    public void Login() {
        getGoogleSingIn().signIn();
    }

    public void SingOut() {
        getGoogleSingIn().SignOut();
    }

    public void PayInit(String key) {
        Log.d(TAG, "PayInit: ");
        getPayActivity().Init(key);
    }

    public void RequestProducts(String key) {
        getPayActivity().RequstProduct();
    }

    public Boolean IsIAPSupported() {
        return getPayActivity().IsIAPSupported();
    }

    public void BuyProduct(String productId) {
        getPayActivity().BuyProduct(productId);
    }


    public void AddBannerAd() {
        get_adsModel().AddBannerAd();
    }

    public void ShowBannerAd() {
        get_adsModel().ShowBannerAd();
    }

    public void HideBannerAd() {
        get_adsModel().HideBannerAd();
    }

    public void CreateBannerAd() {
        get_adsModel().CreateBannerAd();
    }

    public void DestroyBannerAd() {
        get_adsModel().DestroyBannerAd();
    }

    public void AppearBannerAd() {
        get_adsModel().AppearBannerAd();
    }

    public void ShowRewarded() {
        get_adsModel().ShowRewarded();
    }

    public void ShowInterstitialAd() {
        get_adsModel().ShowInterstitialAd();
    }

    //分享给FaceBook
    public void ShareToFaceBook() {
        Log.d(TAG, "ShareToFaceBook: 分享到FaceBook");
        getShareModel().ShareToFaceBook();
    }

    public void ShareToTwitter() {
        Log.d(TAG, "ShareToTwitter: 分享到Twitter");
        getShareModel().ShareToTwitter();
    }

    public void ShareToOtherAPP() {
        Log.d(TAG, "ShareToOtherAPP: 分享到其他");
        getShareModel().ShareToOtherAPP();
    }

    public void OpenAppinMarket() {
        try {
            // setPackage limits the intent to the Play Store app. If that app is missing,
            // startActivity throws and the catch block opens the web page instead.
            Uri uri = Uri.parse("market://details?id=" + Header.PACKAGE_NAME);
            Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, uri);
            //如果包名为空，那我们将与所有能和"market://details?id="协议交互的应用使用这个intent
            //如果你给包命名了，那这个intent交给你应用对应的那个market处理
            //如果你没有装对应的market应用，如果你没有定义包名这个intent是能够找到的，但是如果你设置了包名，你的应用没法找到任何能解析这个intent的应用
            openLinkIntent.setPackage("com.android.vending");
            openLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(openLinkIntent);
        } catch (Exception e) {
            e.printStackTrace();
            // The web link is opened without a fixed package, so any app that handles https links
            // can open it.
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + Header.PACKAGE_NAME);
            Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, uri);
            openLinkIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getActivity().startActivity(openLinkIntent);
        }
    }


    private void networkRequest() {
        Log.d(TAG, "networkRequest: 地址上报");
        //发送网络请求，
        getReportedModel().NetworkRequest();
    }

    // 提交埋点的接口
    public void addFirebaseEvent(String eventName, String param1Name, String param1Value) {
        // An empty name is logged and dropped. A null name throws here instead.
        if (!eventName.isEmpty()) {
            get_adsModel().addFirebaseEvent(eventName, param1Name, param1Value);
        } else {
            Log.d(TAG, "Error: addFirebaseEvent: eventName is Empty!");
        }
    }

    //    反射获取UnityPlayActivity
    public Activity getActivity() {
        // Runs only when onCreate has not stored an activity. It reads Unity's static
        // currentActivity field. Reflection errors are swallowed, so without the Unity player this
        // returns null.
        if (_unityActivity == null) {
            try {
                Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
                _unityActivity = (Activity) unityPlayerClass.getDeclaredField("currentActivity").get(unityPlayerClass);
            } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException e) {
            }
        }
        return _unityActivity;
    }

    //通过反射执行函数
    public void DoRun(String methodName) {
        //反射执行函数
        try {
            // getMethod finds public methods with no parameters only. For example,
            // DoRun("ShowRewarded") ends in get_adsModel().ShowRewarded(), but DoRun("BuyProduct")
            // throws NoSuchMethodException, which is only printed. Errors thrown inside the called
            // method arrive as InvocationTargetException and are also only printed.
            Method method = getClass().getMethod(methodName);
            method.invoke(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    //通过反射调用Unity的函数
    public boolean callUnity(String functionName, String message) {
        try {
            Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            // UnitySendMessage is static, so the target passed to invoke is not used. A true
            // result only means the call was made, not that the game object handled it.
            Method sendMessage = unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
            sendMessage.invoke(unityPlayerClass, gameObjectName, functionName, message);
            return true;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void StartVibrator(long[] pattern, int repeat) {
        // The pattern alternates wait and vibrate times in milliseconds, and repeat is the index
        // to loop from, or -1 for one pass. For example, {0, 100, 50, 100} with -1 vibrates 100
        // ms, pauses 50 ms, vibrates 100 ms and stops.
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(pattern, repeat);
    }


}

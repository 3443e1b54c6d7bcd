/*
 * Configured by system properties: a non-empty account is added as a Google account, and calls is
 * a semicolon-separated list of UnityToAndroid method names with colon-separated String arguments.
 * The launcher activity is found through the package manager. After every call, any activity
 * started for a result is answered. After destroy, the test waits for report bodies before
 * stopping the server.
 */
package com.bratadex.unity;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import server.ReportServer;

/**
 * 示例：在 Robolectric 里做宿主的事。启动上报服务器的替身，把 -Daccount 的 Google 账号放到设备上，
 * 像 Android 一样启动插件声明的 Activity，再像游戏脚本一样按 -Dcalls 调用 UnityToAndroid，
 * 例如 ShowBannerAd;PayInit:key;BuyProduct:cp01;Login。最后销毁 Activity，等上报到达。
 */
@RunWith(RobolectricTestRunner.class)
public class StartPlugin {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        ReportServer server = new ReportServer();
        System.setProperty("POST_GOOGLEID_URL", server.url());
        Application application = RuntimeEnvironment.getApplication();
        String account = System.getProperty("account", "");
        if (!account.isEmpty()) {
            shadowOf(AccountManager.get(application)).addAccount(new Account(account, "com.google"));
        }
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // The class named by the launch intent's component is loaded by reflection, so whichever
        // activity the manifest marks as launcher gets started.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        answerScreens(controller.get());
        for (String call : System.getProperty("calls", "").split(";")) {
            if (call.isEmpty()) continue;
            System.out.println("> " + call);
            String[] parts = call.split(":");
            // Every argument is a String, so the lookup wants a method with parts.length minus one
            // String parameters; for example, PayInit:key finds PayInit(String) and passes "key".
            Class<?>[] types = new Class<?>[parts.length - 1];
            Arrays.fill(types, String.class);
            UnityToAndroid.class.getMethod(parts[0], types).invoke(UnityToAndroid.getInstance(), (Object[]) Arrays.copyOfRange(parts, 1, parts.length));
            answerScreens(controller.get());
        }
        controller.pause().stop().destroy();
        // Waits up to about five seconds for two report bodies to reach the server.
        for (int i = 0; i < 100 && server.bodies.size() < 2; i++) Thread.sleep(50);
        server.stop();
    }

    /** 运行主线程，对每个为结果启动的界面用 RESULT_OK 和启动它的 Intent 回答。 */
    private static void answerScreens(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            System.out.println("screen started for result " + started.requestCode + ": " + started.intent.toUri(0));
            // Answers with RESULT_OK and the launching intent as data; idling after each reply
            // lets any activity it starts be answered in the same loop.
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, started.intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

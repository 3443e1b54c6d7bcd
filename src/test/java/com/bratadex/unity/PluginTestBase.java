/*
 * Shared Robolectric setup for the plugin tests. Once per class, it starts a local report server
 * and points POST_GOOGLEID_URL at it. Before each test, it clears the UnityToAndroid singleton and
 * redirects System.out into a buffer, from which messages() pulls what Unity would receive; after
 * each test, it restores the console. Helpers launch the activity, run the main looper, count log
 * lines, find the banner, and fake sign-in replies, installed apps and Google accounts.
 */
package com.bratadex.unity;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import server.ReportServer;

/**
 * 每个测试启动一个新的插件：上报服务器在 127.0.0.1，Unity 收到的消息从 System.out 读出。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {
    /**
     * Static and shared by every test in a class; BranchesTest points the property back at its url
     * after changing it.
     */
    static ReportServer server;
    final ByteArrayOutputStream unity = new ByteArrayOutputStream();
    PrintStream console;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    UnityToAndroid plugin;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ReportServer();
        System.setProperty("POST_GOOGLEID_URL", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void newPlugin() throws Exception {
        Field self = UnityToAndroid.class.getDeclaredField("m_self");
        self.setAccessible(true);
        // Setting the static m_self to null makes getInstance build a new plugin, so no state
        // carries over between tests.
        self.set(null, null);
        console = System.out;
        // Autoflush is on, so each println lands in the buffer at once.
        System.setOut(new PrintStream(unity, true));
    }

    @After
    public void restoreConsole() {
        System.setOut(console);
    }

    void launch() {
        // setup runs create, start, post-create, resume and visible; idle then runs posted work
        // such as ad loads and billing callbacks.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        plugin = UnityToAndroid.getInstance();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Unity 的 GameManager 在 function 上收到的消息。 */
    List<String> messages(String function) {
        List<String> found = new ArrayList<>();
        // Example: the line "UnitySendMessage GameManager.FormAndroid: IsBannerShow_1" yields
        // IsBannerShow_1 for function FormAndroid.
        String prefix = "UnitySendMessage GameManager." + function + ": ";
        for (String line : unity.toString().split("\n")) {
            if (line.startsWith(prefix)) found.add(line.substring(prefix.length()));
        }
        return found;
    }

    /** 上报给 Firebase 的名为 name 的事件数。 */
    static long events(String name) {
        // The trailing space keeps level_up from also matching level_up_2.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(log -> log.msg.startsWith("logEvent: " + name + " ")).count();
    }

    static long logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.contains(text)).count();
    }

    /** 窗口里放横幅的布局，没有时为 null。 */
    View banner() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            // The banner container is a direct child of the decor view whose first child is an
            // AdView.
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildAt(0) instanceof AdView) return child;
        }
        return null;
    }

    /** 游戏调用 Login，登录界面用 resultCode 回答，带回启动它的 Intent。 */
    ShadowActivity.IntentForResult login(int resultCode) {
        plugin.Login();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // The launching intent itself is passed back as the result data.
        shadowOf(activity).receiveResult(signIn.intent, resultCode, signIn.intent);
        return signIn;
    }

    /** 在设备上装一个能处理 filter 的 Activity。 */
    void install(String packageName, IntentFilter filter) {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        // DEFAULT is added because implicit startActivity intents only match filters that declare
        // it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    void addGoogleAccount(String name) {
        shadowOf(AccountManager.get(activity)).addAccount(new Account(name, "com.google"));
    }
}

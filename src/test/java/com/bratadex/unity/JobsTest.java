/*
 * One Robolectric test per plugin job, each launching MainActivity through PluginTestBase and
 * calling the UnityToAndroid singleton the way the game would. Outcomes are read from captured
 * Unity messages, ShadowLog entries, bodies received by the report server, and Robolectric's
 * record of started activities and vibrations. idle runs main-looper work, such as ad and billing
 * callbacks, before each check.
 */
package com.bratadex.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** JOBS.md 的每个工作一个测试，从 MainActivity 和 UnityToAndroid 开始。 */
public class JobsTest extends PluginTestBase {

    @Test
    public void startInitialisesAdsBranchAndReport() throws Exception {
        // Clearing earlier bodies ensures the empty-id report found below came from this launch.
        server.bodies.clear();
        launch();
        assertNotNull(banner());
        assertEquals(1, events("激励广告加载成功"));
        assertEquals(1, events("插页广告加载成功"));
        assertEquals(1, logged("Branch", "session init"));
        // Waits up to about five seconds, 100 polls of 50 ms, for the report sent with no account
        // signed in.
        for (int i = 0; i < 100 && !server.bodies.contains("{\"googleId\":\"\"}"); i++) Thread.sleep(50);
        assertTrue(server.bodies.contains("{\"googleId\":\"\"}"));
    }

    @Test
    public void googleSignInAndSignOut() {
        launch();
        addGoogleAccount("player@gmail.com");
        assertEquals(9001, login(Activity.RESULT_OK).requestCode);
        assertEquals(List.of("player@gmail.com"), messages("LoginSucceedCallback"));
        // Stopping and starting again runs onStart, which reports the already signed-in account a
        // second time.
        controller.pause().stop().start();
        assertEquals(2, messages("LoginSucceedCallback").size());
        plugin.SingOut();
        // Sign-out completion is posted to the main looper, so idle runs it before the count.
        idle();
        assertEquals(1, messages("SignOutCallback").size());
    }

    @Test
    public void reportCarriesTheSignedInId() throws Exception {
        launch();
        addGoogleAccount("player@gmail.com");
        login(Activity.RESULT_OK);
        // Destroying the activity sends the report, which now carries the signed-in id.
        controller.pause().stop().destroy();
        String body = "{\"googleId\":\"player@gmail.com\"}";
        for (int i = 0; i < 100 && !server.bodies.contains(body); i++) Thread.sleep(50);
        assertTrue(server.bodies.contains(body));
    }

    @Test
    public void bannerShowsHidesAndIsRebuilt() {
        launch();
        // 已有横幅时 Create 不再造一个
        plugin.CreateBannerAd();
        plugin.ShowBannerAd();
        plugin.AppearBannerAd();
        assertEquals(View.VISIBLE, banner().getVisibility());
        // 60 dp 高的横幅整个在屏幕里
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        // Translation plus the 60 dp height in pixels must not pass the screen height; for
        // example, at density 1 on an 800 px screen, translationY can be at most 740.
        assertTrue(banner().getTranslationY() + 60 * display.density <= display.heightPixels);
        plugin.DestroyBannerAd();
        plugin.AppearBannerAd();
        // AppearBannerAd reports IsBannerShow_1 while the banner exists, and IsBannerShow_0 after
        // DestroyBannerAd has also removed it from the window.
        assertEquals(List.of("IsBannerShow_1", "IsBannerShow_0"), messages("FormAndroid"));
        assertNull(banner());
        plugin.CreateBannerAd();
        idle();
        plugin.HideBannerAd();
        assertEquals(View.GONE, banner().getVisibility());
        // Two successful loads: the one at launch and the one for the rebuilt banner.
        assertEquals(2, events("Banner加载成功"));
    }

    @Test
    public void rewardedAdRewardsAndLoadsTheNext() {
        launch();
        plugin.ShowRewarded();
        idle();
        // ShowRewardedAd_1 is the only FormAndroid message, and a load count above one shows the
        // next ad was loaded after showing.
        assertEquals(List.of("ShowRewardedAd_1"), messages("FormAndroid"));
        assertTrue(events("激励广告加载成功") > 1);
    }

    @Test
    public void interstitialAdShowsAndLoadsTheNext() {
        launch();
        plugin.ShowInterstitialAd();
        idle();
        // One close event, then a second load success, shows the next interstitial is loaded after
        // the close.
        assertEquals(1, events("插页广告关闭"));
        assertTrue(events("插页广告加载成功") > 1);
    }

    @Test
    public void eventGoesToFirebaseAndBranchButAnEmptyNameIsDropped() {
        launch();
        plugin.addFirebaseEvent("level_up", "", "");
        assertEquals(1, logged("FirebaseAnalytics", "logEvent: level_up Bundle[{Null_=Null_}]"));
        assertEquals(1, logged("Branch", "logEvent: level_up {Null_=Null_}"));
        plugin.addFirebaseEvent("", "key", "value");
        // events("") matches lines starting with "logEvent:" followed by two spaces, so zero means
        // no empty-named event reached Firebase.
        assertEquals(0, events(""));
    }

    @Test
    public void productsComeOnceEachTimeTheyAreAsked() throws Exception {
        launch();
        plugin.PayInit("key");
        idle();
        plugin.RequestProducts("key");
        idle();
        List<String> expected = new ArrayList<>(Arrays.asList(Header.REAL_PRODUCTS_INAPP));
        expected.addAll(Arrays.asList(Header.REAL_PRODUCTS_SUBS));
        // One message from PayInit and one from RequestProducts, each listing in-app ids and then
        // subscription ids in Header's order, because the stub answers every id in query order.
        assertEquals(2, messages("RecieveProductInfos").size());
        for (String infos : messages("RecieveProductInfos")) {
            JSONArray items = new JSONObject(infos).getJSONArray("skuItems");
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) ids.add(items.getJSONObject(i).getString("productId"));
            assertEquals(expected, ids);
        }
        assertTrue(plugin.IsIAPSupported());
    }

    @Test
    public void buyIsCancelledByTheUnpaidStoreAndUnknownIdsFail() throws Exception {
        launch();
        plugin.PayInit("key");
        idle();
        // The billing stub answers every flow with USER_CANCELED, so cp01 ends in
        // PayCancledCallback carrying its id.
        plugin.BuyProduct("cp01");
        idle();
        assertEquals(List.of("cp01"), messages("PayCancledCallback"));
        plugin.BuyProduct("cp99");
        idle();
        assertEquals("cp99", new JSONObject(messages("ProductBuyFailed").get(0)).getString("productId"));
    }

    @Test
    public void shareGoesToTheAppOrItsWebPageOrAChooser() throws Exception {
        launch();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        install("com.facebook.katana", filter);
        plugin.ShareToFaceBook();
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.facebook.katana", share.intent.getPackage());
        assertEquals(Header.SHARE_URL, share.intent.getStringExtra(Intent.EXTRA_TEXT));
        // receiveResult passes the result through MainActivity to ShareModel, giving ShareCallback
        // 1; the cancelled Twitter share below gives 0.
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, null);
        plugin.ShareToTwitter();
        share = shadowOf(activity).getNextStartedActivityForResult();
        // Twitter is not installed, so its web share page opens instead.
        assertTrue(share.intent.getDataString().startsWith("https://twitter.com/intent/tweet?url="));
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_CANCELED, null);
        plugin.ShareToOtherAPP();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertEquals(List.of("1", "0"), messages("ShareCallback"));
    }

    @Test
    public void storePageOpensInTheMarket() {
        launch();
        plugin.OpenAppinMarket();
        assertEquals("market://details?id=" + Header.PACKAGE_NAME, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void deviceVibratesWithThePattern() {
        launch();
        // The pattern waits 0 ms, vibrates 200, pauses 100 and vibrates 200; a repeat of -1 plays
        // it once.
        plugin.StartVibrator(new long[]{0, 200, 100, 200}, -1);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(Arrays.equals(new long[]{0, 200, 100, 200}, shadowOf(vibrator).getPattern()));
    }

    @Test
    public void doRunCallsByNameAndIgnoresUnknownNames() {
        launch();
        plugin.DoRun("ShowBannerAd");
        plugin.DoRun("AppearBannerAd");
        plugin.DoRun("NoSuchMethod");
        assertEquals(List.of("IsBannerShow_1"), messages("FormAndroid"));
    }

    @Test
    public void branchLinkReinitialisesTheSession() {
        launch();
        // A plain new intent leaves Branch alone; only branch_force_new_session set to true
        // triggers a session reInit.
        controller.newIntent(new Intent());
        assertEquals(0, logged("Branch", "session reInit"));
        controller.newIntent(new Intent().putExtra("branch_force_new_session", true));
        assertEquals(1, logged("Branch", "session reInit"));
    }
}

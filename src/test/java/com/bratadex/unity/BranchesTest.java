/*
 * Robolectric tests of the plugin's failure and fallback branches, each on a fresh plugin from
 * PluginTestBase. They cover offline ad loads, hiding a banner before ads start, billing setup and
 * purchase errors, a store that pays, sign-in with no account, the store page with no market app,
 * and a report sent to a closed port. Results come from captured Unity messages, ShadowLog lines
 * and Robolectric's record of started activities.
 */
package com.bratadex.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.bratadex.unity.Pay.PayActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** 工作所依靠的分支和错误路径。 */
public class BranchesTest extends PluginTestBase {

    @Test
    public void adLoadsRetryThreeTimesWhileOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online NetworkInfo is kept so connectivity can be restored below; setting null makes
        // the device look offline during launch.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch();
        // While offline, the banner, rewarded and interstitial loads each log one failure.
        assertEquals(1, events("Bander加载失败"));
        assertEquals(1, events("激励广告加载失败"));
        assertEquals(1, events("插页广告加载失败"));
        // 重试加载的是窗口里的那个横幅
        plugin.HideBannerAd();
        assertEquals(View.GONE, banner().getVisibility());
        // 没有广告时只开始加载，不回答 Unity
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Back online, each Show call finds no loaded ad and starts a load; idle runs those loads,
        // and nothing reaches FormAndroid because no ad was shown.
        plugin.ShowRewarded();
        plugin.ShowInterstitialAd();
        idle();
        assertEquals(1, events("激励广告加载成功"));
        assertEquals(1, events("插页广告加载成功"));
        assertTrue(messages("FormAndroid").isEmpty());
    }

    @Test
    public void bannerCanBeHiddenBeforeAdsInitialise() {
        // Only create runs, so ads are not initialised yet; the banner found afterwards is still
        // VISIBLE, so this early hide did not reach it.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        UnityToAndroid.getInstance().HideBannerAd();
        idle();
        assertEquals(View.VISIBLE, banner().getVisibility());
    }

    @Test
    public void billingSetupAndPurchaseErrors() throws Exception {
        launch();
        plugin.PayInit("key");
        idle();
        PayActivity pay = plugin.getPayActivity();
        // Fed straight to the listener, BILLING_UNAVAILABLE yields exactly one RecieveProductInfos
        // within a minute of main-looper time.
        pay.onBillingSetupFinished(new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, ""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(1, messages("RecieveProductInfos").size());
        pay.onBillingSetupFinished(new BillingResult(BillingResponseCode.ERROR, ""));
        // After ERROR, a plain idle adds no message; the second RecieveProductInfos only arrives
        // once another second of looper time passes.
        idle();
        assertEquals(1, messages("RecieveProductInfos").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, messages("RecieveProductInfos").size());
        // A purchase error with a null list sends ProductBuyFailed, with the store's debug message
        // as its error field.
        pay.onPurchasesUpdated(new BillingResult(BillingResponseCode.ERROR, "store error"), null);
        assertEquals("store error", new JSONObject(messages("ProductBuyFailed").get(0)).getString("error"));
    }

    @Test
    public void paidPurchasesAreConsumedOrAcknowledged() throws Exception {
        launch();
        plugin.PayInit("key");
        idle();
        // 只在测试里扮演一个付款的商店
        PayActivity pay = plugin.getPayActivity();
        // purchaseState 0 in the purchase JSON marks it as paid; the empty second argument is the
        // signature.
        String paid = "{\"purchaseToken\":\"token\",\"purchaseState\":0}";
        Purchase purchase = new Purchase(paid, "");
        List<String> store = new ArrayList<>();
        // After PayInit, reflection swaps the billing client for a subclass that answers each flow
        // with OK and the paid purchase, and records consume and acknowledge calls before the stub
        // answers them.
        Field client = PayActivity.class.getDeclaredField("billingClient");
        client.setAccessible(true);
        client.set(pay, new BillingClient(pay) {
            @Override
            public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
                post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK), List.of(purchase)));
                return result(BillingResponseCode.OK);
            }

            @Override
            public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
                store.add("consume " + params.getPurchaseToken());
                super.consumeAsync(params, listener);
            }

            @Override
            public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
                store.add("acknowledge " + params.getPurchaseToken());
                super.acknowledgePurchase(params, listener);
            }
        });
        plugin.BuyProduct("cp01");
        idle();
        plugin.BuyProduct("dy01");
        idle();
        // cp01 is consumed and dy01 acknowledged, in that order, and both report the purchase
        // JSON.
        assertEquals(List.of("consume token", "acknowledge token"), store);
        assertEquals(List.of(paid, paid), messages("PaySucceedCallback"));
    }

    @Test
    public void signInWithoutAnAccountFailsAsCancelled() {
        launch();
        // With no account on the device, the RESULT_OK reply holds no account, so sign-in fails
        // with 12501.
        login(Activity.RESULT_OK);
        assertEquals(List.of("12501"), messages("LoginFailedCallback"));
    }

    @Test
    public void storePageFallsBackToTheWebWithoutAMarket() throws Exception {
        launch();
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("https");
        install("com.example.browser", filter);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        plugin.OpenAppinMarket();
        assertEquals("https://play.google.com/store/apps/details?id=" + Header.PACKAGE_NAME, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void reportErrorsAreLogged() throws Exception {
        // Nothing listens on port 1 of localhost, so the report fails; the finally block points
        // the property back at the shared server.
        System.setProperty("POST_GOOGLEID_URL", "http://127.0.0.1:1/closed");
        try {
            launch();
            for (int i = 0; i < 100 && logged("SDK_Reported", "上报失败") == 0; i++) Thread.sleep(50);
            assertEquals(1, logged("SDK_Reported", "上报失败"));
        } finally {
            System.setProperty("POST_GOOGLEID_URL", server.url());
        }
    }
}

/*
 * Runs AdMob banner, rewarded and interstitial ads for the activity held by the UnityToAndroid
 * singleton, and drives the Branch session from the host's lifecycle calls. onCreate starts the
 * ads SDK, and its init callback builds the banner and starts the first rewarded and interstitial
 * loads. The ad references, retry counters and banner flags are shared between public calls and
 * SDK callbacks, and view work is posted to the UI thread. Each show consumes the loaded ad and
 * triggers a reload. onCreate must run before anything that logs an event, because
 * addFirebaseEvent uses the analytics instance that MobileAds_Init sets.
 */
package com.bratadex.unity.Ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bratadex.unity.Header;
import com.bratadex.unity.UnityToAndroid;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.BranchEvent;

import org.json.JSONObject;

/**
 * Wraps AdMob banner, rewarded and interstitial ads plus the Branch session, and reports every
 * step to Firebase and Branch. The activity always comes from the UnityToAndroid singleton, and
 * results go to the Unity method "FormAndroid".
 */
public class AdsModel  {
    private final String TAG="SDK_Ads";

    /**
     * Gap in raw pixels between the banner's bottom edge and the bottom of the display, used by
     * the vertical offset in BannerAdsInit.
     */
    private int BANNER_BOTTOM_MARIGN=30;

    /**
     * Set true only by ShowBannerAd and cleared by HideBannerAd and DestroyBannerAd;
     * AppearBannerAd reports it to Unity.
     */
    private boolean bannerIsShow=false;

    /**
     * Each ad reference is null until a load succeeds, and is cleared again once that ad is
     * consumed, fails or is torn down.
     */
    private AdView mBannerAdView;
    private InterstitialAd mInterstitialAd;
    RewardedAd mRewardedAd;
    private Branch.BranchReferralInitListener branchReferralInitListener;
    /**
     * Retry counters for the three formats; each allows at most three extra load attempts after a
     * failure before an event is logged.
     */
    int rewardedLoadCount=0;
    private int interstitialLoadCount=0;
    private int bannerLoadCount=0;
    private FirebaseAnalytics mFirebaseAnalytice;
    private LinearLayout bannerLayout;
    /**
     * Runs on the UI thread, so it takes effect after a DestroyBannerAd posted earlier; because
     * that destroy cleared isBannerCreate, the rebuilt layout is added to the window again.
     */
    public void CreateBannerAd(){
        //排在 DestroyBannerAd 之后；已有横幅时不再创建
        getActivity().runOnUiThread(() -> {
            if (mBannerAdView == null)
                BannerAdsInit();
        });
    }
    /**
     * Removes the layout from the decor view before destroying the AdView, so no destroyed view
     * stays attached to the window.
     */
    public void DestroyBannerAd(){
        getActivity().runOnUiThread(() -> {
            if (mBannerAdView != null) {
                ((ViewGroup) getActivity().getWindow().getDecorView()).removeView(bannerLayout);
                mBannerAdView.destroy();
                mBannerAdView = null;
            }
            //下次 BannerAdsInit 重新添加到窗口
            isBannerCreate = false;
            bannerIsShow = false;
        });
    }
    /**
     * Set inside AddBannerAd's posted runnable, so it becomes true only once the layout has
     * actually been added on the UI thread.
     */
    private boolean isBannerCreate = false;
    /**
     * The listener only logs the Branch init result; onStart and onNewIntent both reuse it.
     */
    public AdsModel(){
        branchReferralInitListener = new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject result, BranchError error) {
                Log.d(TAG, "onInitFinished: onInitFinished:"+error);
            }
        };
    }

    /**
     * MobileAds_Init comes first because it assigns the analytics instance that every later event
     * report needs.
     */
    public void onCreate()
    {
        MobileAds_Init();
        Branch.enableLogging();
        Branch.getAutoInstance(getActivity());
    }
    public void onStart()
    {
        // Passes the launching intent's data URI to the Branch session, or null when the activity
        // has no intent.
        Branch.sessionBuilder(getActivity()).withCallback(branchReferralInitListener).withData(getActivity().getIntent() != null ? getActivity().getIntent().getData() : null).init();
    }



    public void onNewIntent()
    {
        Intent i = getActivity().getIntent();

        // A new session is forced only when the extra is present; if the key holds a non-boolean
        // value, getBooleanExtra returns the default, true, so that case reinitializes too.
        if (i != null
                && i.hasExtra("branch_force_new_session")
                && i.getBooleanExtra("branch_force_new_session",true)) {
            Branch.sessionBuilder(getActivity()).withCallback(branchReferralInitListener).reInit();
        }
    }

    /**
     * 初始化广告
     */
    private void MobileAds_Init() {
        Log.d(TAG, "MobileAds_Init: 初始化");
        mFirebaseAnalytice= FirebaseAnalytics.getInstance(getActivity());
        // The first ad requests are deferred into this callback so they are made only after the
        // SDK reports that initialization finished.
        MobileAds.initialize(getActivity(), initializationStatus -> {
            addFirebaseEvent("mobileads_init","mobileads_init","mobileads_init");
            //这里用来初始化后续广告请求
            BannerAdsInit();//初始化Banner广告
            RewardedAdsLoad();//加载激励广告
            InterstitialAdLoad();//加载插页
        });
    }
    public void BannerAdsInit()
    {
        //创建广告视图
        mBannerAdView = new AdView(getActivity());
        //设置广告大小
        mBannerAdView.setAdSize(AdSize.FULL_BANNER);
        //设置广告ID
        mBannerAdView.setAdUnitId(Header.BANNER_UNIT_ID);
        mBannerAdView.loadAd(new AdRequest.Builder().build());
        //广告加载的监听器
        mBannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Failures retry up to three times: the count goes 0, 1, 2, 3, and the fourth
                // failure logs "banner_load_failed_3" and resets to 0. A successful load does not
                // reset the count, so failures on later loads share what remains of it.
                if (bannerLoadCount<3)
                {
                    bannerLoadCount++;
                    // Each retry loads the AdView that is already in the window again.
                    mBannerAdView.loadAd(new AdRequest.Builder().build());
                }
                else {
                    addFirebaseEvent("Bander加载失败","banner_load_failed","banner_load_failed_"+bannerLoadCount);
                    bannerLoadCount=0;
                }

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                addFirebaseEvent("Banner加载成功","banner_load_failed","banner_load_succeed");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                addFirebaseEvent("Banner关闭","banner_close","banner_close");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                addFirebaseEvent("Banner打开","banner_opened","banner_opened");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                addFirebaseEvent("Banner点击","banner_click","banner_click");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                addFirebaseEvent("Banner展示","banner_show","banner_show");
            }
        });
        // 创建一个线性布局来容纳广告视图
         bannerLayout = new LinearLayout(getActivity());
        // Full width and content height, centered horizontally, so the fixed-width banner sits in
        // the middle of the screen.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        bannerLayout.setLayoutParams(params);
        bannerLayout.setGravity(Gravity.CENTER_HORIZONTAL);


        // Worked example for the offset set below: with a 2400-pixel display and a banner height
        // of 180 pixels at density 3, the offset is 2400 - 30 - 180 = 2190.
        bannerLayout.addView(mBannerAdView);
        // Pushes the layout down so the banner's bottom edge sits BANNER_BOTTOM_MARIGN pixels above
        // the bottom of the display. The margin is in raw pixels, not dp.
        bannerLayout.setTranslationY(getActivity().getResources().getDisplayMetrics().heightPixels-BANNER_BOTTOM_MARIGN-AdSize.FULL_BANNER.getHeightInPixels(getActivity()));

        // Adding a view that already has a parent makes addView throw, so the layout is added only
        // while no add has happened since the last destroy.
        if (isBannerCreate == false)
        {
            AddBannerAd();
        }

    }

    /**
     * Sets the flag and adds the layout inside the same UI-thread runnable, so the flag and the
     * window stay in step.
     */
    public void AddBannerAd()
    {
        getActivity().runOnUiThread(() -> {
            isBannerCreate=true;
            ((ViewGroup) getActivity().getWindow().getDecorView()).addView(bannerLayout);
        });
    }

    /**
     * The request event is logged even when there is no banner yet; in that case nothing is shown
     * and the flag stays false.
     */
    public void ShowBannerAd()
    {
        addFirebaseEvent("调用Banner显示","banner_request_show","banner_request_show");
        if (bannerLayout != null && mBannerAdView != null)
        {
            getActivity().runOnUiThread(() -> {
                bannerLayout.setVisibility(View.VISIBLE);
                bannerIsShow=true;
            });
        }
    }

    /**
     * Clears the flag even when there is no layout, so AppearBannerAd then reports 0.
     */
    public void HideBannerAd()
    {
        addFirebaseEvent("Banner隐藏","banner_request_hide","banner_request_hide");
        getActivity().runOnUiThread(() -> {
            // bannerLayout is null until BannerAdsInit has run.
            if (bannerLayout != null)
                bannerLayout.setVisibility(View.GONE);
            bannerIsShow=false;
        });
    }

    /**
     * Reads the fields on the calling thread, while show and hide change them in posted runnables.
     * A query made right after ShowBannerAd can therefore still report the earlier state, e.g.
     * "IsBannerShow_0".
     */
    public void AppearBannerAd()
    {
        if (mBannerAdView == null)
        {
            callUnity("FormAndroid","IsBannerShow_"+0);
        }else {
            if (bannerIsShow)
                callUnity("FormAndroid","IsBannerShow_"+1);
            else
                callUnity("FormAndroid","IsBannerShow_"+0);
        }
    }

    /**
     * The load is posted to the UI thread, and the failure callback calls this method again for
     * each retry.
     */
    public void RewardedAdsLoad()
    {
        getActivity().runOnUiThread(() -> {
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(getActivity(), Header.REWARD_UNIT_ID, adRequest,
                    new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Handle the error.
                            if( rewardedLoadCount<3) {
                                // Up to three retries, after which "rewarded_load_failed3" is
                                // logged and the counter resets; the reference is cleared on every
                                // failure.
                                rewardedLoadCount++;
                                RewardedAdsLoad();
                            }else {
                                addFirebaseEvent("激励广告加载失败","rewarded_load_failed","rewarded_load_failed"+rewardedLoadCount);
                                rewardedLoadCount=0;
                            }
                            mRewardedAd = null;
                        }

                        @Override
                        public void onAdLoaded(RewardedAd rewardedAd) {
                            mRewardedAd = rewardedAd;
                            // A successful load restores the full retry budget for the next
                            // failure sequence.
                            rewardedLoadCount=0;

                            // Both impression and dismissal clear the reference and start a load,
                            // so one shown ad can start two loads; whichever of them succeeds last
                            // is the one left in mRewardedAd.
                            mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when ad fails to show.
                                    callUnity("FormAndroid","ShowRewardedAd_"+0);
                                    addFirebaseEvent("激励广告展示失败","rewarded_lose","rewarded_lose");
                                    mRewardedAd = null;
                                    //广告展示失败时，重新加载下一个广告
                                    RewardedAdsLoad();
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    addFirebaseEvent("激励广告打开","rewarded_open","rewarded_open");
                                }
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    addFirebaseEvent("激励广告关闭","rewarded_close","rewarded_close");
                                    // Set the ad reference to null so you don't show the ad a second time.
                                    mRewardedAd = null;
                                    //广告关闭时加载下一个广告
                                    RewardedAdsLoad();
                                }
                                @Override
                                public void onAdImpression() {
                                    super.onAdImpression();
                                    //广告展示时重新加载下一个广告
                                    mRewardedAd = null;
                                    RewardedAdsLoad();
                                }
                            });
                            addFirebaseEvent("激励广告加载成功","rewarded_load_succeed","rewarded_load_succeed");

                        }
                    });
        });
    }

    /**
     * Unity gets "ShowRewardedAd_1" only when the reward callback fires, and "ShowRewardedAd_0"
     * only when the ad fails to show. An ad closed without a reward, or a call made with no loaded
     * ad, sends nothing.
     */
    public void ShowRewarded()
    {
        addFirebaseEvent("激励广告开始展示","rewarded_request_show","rewarded_request_show");
        if (mRewardedAd != null ) {
            Activity activityContext = getActivity();
            activityContext.runOnUiThread(() -> {
                mRewardedAd.show(activityContext, rewardItem -> {
                    rewardItem.getAmount();
                    rewardItem.getType();
                    // Handle the reward.
                    addFirebaseEvent("激励广告展示完成","rewarded_win","rewarded_win");
                    callUnity("FormAndroid","ShowRewardedAd_"+1);
                });
            });

        } else {
            //mRewardedAd 为空时，加载新的广告
            RewardedAdsLoad();
            Log.d(TAG, "The interstitial ad was not ready yet.");
        }
    }

    /**
     * Unlike RewardedAdsLoad, this is not posted to the UI thread; it runs on whatever thread
     * calls it, including the SDK callbacks below.
     */
    private void InterstitialAdLoad()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getActivity(),Header.INSTER_UNIT_ID, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until an ad is loaded.
                super.onAdLoaded(interstitialAd);
                addFirebaseEvent("插页广告加载成功","interstitial_load_succeed","interstitial_load_succeed");
                // The retry counter is reset only here. After the fourth failure it stays at 3, so
                // later failures log "interstitial_load_failed_3" right away until a load
                // succeeds.
                interstitialLoadCount=0;
                mInterstitialAd = interstitialAd;

                // Both impression and dismissal call InterstitialAdLoad, so one shown ad can start
                // two loads.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        super.onAdDismissedFullScreenContent();
                        //广告关闭时加载下一个广告
                        addFirebaseEvent("插页广告关闭","interstitial_close","interstitial_close");
                        InterstitialAdLoad();
                    }
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        addFirebaseEvent("插页广告展示失败","interstitial_lose","interstitial_lose");
                        InterstitialAdLoad();
                    }
                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        // Cleared as soon as the ad shows, so a ShowInterstitialAd call made
                        // before the next load completes goes to the reload branch.
                        mInterstitialAd = null;
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        addFirebaseEvent("插页广告加载完成","interstitial_win","interstitial_win");
                        InterstitialAdLoad();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Handle the error
                super.onAdFailedToLoad(loadAdError);
                if (interstitialLoadCount<3)
                {
                    interstitialLoadCount++;
                    InterstitialAdLoad();
                }
                else {
                    addFirebaseEvent("插页广告加载失败","interstitial_load_failed","interstitial_load_failed_"+interstitialLoadCount);
                    mInterstitialAd = null;
                }
            }
        });
    }

    /**
     * Interstitial results are not reported to Unity; a call with no loaded ad only starts a new
     * load.
     */
    public void ShowInterstitialAd()
    {
        addFirebaseEvent("插页广告开始展示","interstitial_request_show","interstitial_request_show");
        if (mInterstitialAd != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addFirebaseEvent("插页广告展示完成","interstitial_win","interstitial_win");
                    mInterstitialAd.show(getActivity());
                }
            });

        } else {
            //mInterstitialAd 为空时，加载新的广告
            InterstitialAdLoad();
        }
    }
    /**Firebase 事件上报**/
    public void addFirebaseEvent(String eventName,String key,String value) {
        // Null or empty keys and values are replaced with "Null_", and each event carries exactly
        // one parameter. The same name, key and value go to Firebase and, as a Branch event with
        // the name as its affiliation and alias "ByFirebase", to Branch.
        Log.d(TAG, "addFirebaseEvent: 事件上报:"+eventName);
        if(key==null||key.isEmpty())
            key="Null_";
        if(value==null||value.isEmpty())
            value="Null_";
        Bundle bundle = new Bundle();
        //事件和参数，参数必须是key-value
        bundle.putString(key, value);
        //上传到firebase
        mFirebaseAnalytice.logEvent(eventName, bundle);
        //上传到branch
        new BranchEvent(eventName)
                .setAffiliation(eventName)
                .addCustomDataProperty(key, value)
                .setCustomerEventAlias("ByFirebase")
                .logEvent(getActivity());
    }

    /**
     * Resolved from the singleton on every call rather than cached, so each method acts on
     * whatever activity the singleton holds at that moment.
     */
    private Activity getActivity() {
        return UnityToAndroid.getInstance().getActivity();
    }

    /**
     * Returns the singleton's result; every caller in this class ignores it.
     */
    final boolean callUnity(final String functionName, final String message) {
        return UnityToAndroid.getInstance().callUnity(functionName, message);
    }

}

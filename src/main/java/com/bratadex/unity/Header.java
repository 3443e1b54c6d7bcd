/*
 * Holds the constants other classes read for billing, Google sign-in, the sign-in upload endpoint,
 * sharing, ad units and store lookup; UnityToAndroid uses PACKAGE_NAME to build its store links.
 */
package com.bratadex.unity;

public class Header {
    /**
     * In-app product ids for one-time purchases; subscription ids are kept separately in
     * REAL_PRODUCTS_SUBS.
     */
    public final static String[] REAL_PRODUCTS_INAPP = {"cp01", "cp02", "cp03", "cp04", "cp05", "cp06", "cp07", "cp08", "cp09", "cp10", "cp11", "cp12", "cp13"};
    public final static String[] REAL_PRODUCTS_SUBS = {"dy01"};

    public final static String SERVER_CLIENT_ID = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
    public final static String POST_GOOGLEID_URL = "http://203.0.113.10:8777/transfer/app/user/YOUR_APP_KEY";

    public final static String SHARE_URL = "https://play.google.com/store/apps/details?id=com.miner.idle";

    //广告单元id
    public final static String INSTER_UNIT_ID = "YOUR_INTERSTITIAL_UNIT_ID";
    public final static String BANNER_UNIT_ID = "YOUR_BANNER_UNIT_ID";
    public final static String REWARD_UNIT_ID = "YOUR_REWARD_UNIT_ID";

    public final static String PACKAGE_NAME = "com.brain.toaster";
}

/*
 * Bridges in-app purchase requests between Unity and Android. The public entry points post work
 * onto a main-thread handler and forward it to protected On* hooks, which are empty here, so a
 * subclass supplies the actual store logic. Results go back through the callback helpers, which
 * turn data into strings and pass them to UnityToAndroid.callUnity under fixed callback names.
 * IsIAPSupported returns false unless it is overridden.
 */
package com.bratadex.unity.Pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bratadex.unity.UnityToAndroid;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasePayActivity {
    /**
     * Bound to the main looper, so every posted Runnable runs on the UI thread whichever thread
     * called the public method.
     */
    protected Handler uiHandler = new Handler(Looper.getMainLooper());
    private final String TAG = "SDK_Pay";

    public void Init(String info) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                OnInitHandle();
            }
        });
    }

    protected void OnInitHandle() {
    }

    /**
     * isMsg is never read. The message is logged later on the main thread, so it can appear after
     * logs written directly by the caller.
     */
    public void PrintLog(final  String str, Boolean isMsg)
    {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "PringLog: " + str + "===========================================================================");
            }
        });
    }
    public void PrintLog(String  str)
    {
        PrintLog(str , false);
    }

    public final void RequstProduct() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                OnRequstProduct();
            }
        });
    }

    protected void OnRequstProduct() {
    }

    /**
     * The hook is always told the product is consumable. Any exception it throws is caught and
     * logged inside the Runnable, so it never reaches the main looper.
     */
    public final void BuyProduct(final String productId) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    OnBuyProduct(productId, true);
                } catch (Exception e) {
                    Log.d(TAG, "run: " + e.getMessage());
                }
            }
        });
    }

    protected void OnBuyProduct(final String productId, boolean isConsumable) {
    }

    public Activity CurrentActivity() {
        return this.getActivity();
    }

    /**
     * Protected so a subclass can supply a different Activity; by default it comes from the
     * UnityToAndroid singleton.
     */
    protected Activity getActivity() {
        return UnityToAndroid.getInstance().getActivity();
    }

    protected void BuyComplete(String json) {
        this.callUnity("PaySucceedCallback", json);
    }

    protected void BuyCancle(String productId) {
        this.callUnity("PayCancledCallback", productId);
    }

    /**
     * Sends a JSON string with productId and error. If building the JSON throws, nothing is sent
     * to Unity.
     */
    protected void BuyFail(final String productId, final String error) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("productId", productId);
            jsonObject.put("error", error);
            this.callUnity("ProductBuyFailed", jsonObject.toString());
        } catch (JSONException e) {

        }
    }

    protected void RequestProductsFail(String error) {
        // Uses the general message callback with a prefix, so an error of "timeout" arrives as
        // "ProductRequestFail:timeout".
        this.callUnity("PayMsgCallBack", "ProductRequestFail:" + error);
    }

    /**
     * Produces a skuItems array in list order; an empty list gives {"skuItems":[]}. If a put
     * throws, the object is still sent but may lack skuItems, for example "{}".
     */
    protected void RecieveProductInfo(ArrayList<SkuItem> skuItems) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < skuItems.size(); i++) {
                SkuItem item = skuItems.get(i);
                JSONObject skuItem = new JSONObject();
                skuItem.put("productId", item.productId);
                skuItem.put("title", item.title);
                skuItem.put("desc", item.desc);
                skuItem.put("price", item.price);
                skuItem.put("formatPrice", item.formatPrice);
                skuItem.put("priceCurrencyCode", item.priceCurrencyCode);
                skuItem.put("skuType", item.skuType);
                jsonArray.put(skuItem);
            }
            jsonObject.put("skuItems", jsonArray);
        } catch (JSONException e) {

        }
        this.callUnity("RecieveProductInfos", jsonObject.toString());
    }

    /**
     * Returns what UnityToAndroid reports; none of the callback helpers check this result.
     */
    protected boolean callUnity(final String funcName, final String param) {
        return UnityToAndroid.getInstance().callUnity(funcName, param);
    }

    public  boolean IsIAPSupported() {
        return false;
    }


}

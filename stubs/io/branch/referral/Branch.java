// Branch SDK 的替身：会话初始化把启动数据交给监听器，并写进日志。
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
    static final String TAG = "Branch";

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public static void enableLogging() {
    }

    public static Branch getAutoInstance(Context context) {
        // A new object on each call, unlike Branch's shared singleton.
        return new Branch();
    }

    public static InitSessionBuilder sessionBuilder(Activity activity) {
        return new InitSessionBuilder();
    }

    public static class InitSessionBuilder {
        private BranchReferralInitListener callback;
        private Uri data;

        public InitSessionBuilder withCallback(BranchReferralInitListener callback) {
            this.callback = callback;
            return this;
        }

        public InitSessionBuilder withData(Uri data) {
            this.data = data;
            return this;
        }

        public void init() {
            start("init");
        }

        public void reInit() {
            start("reInit");
        }

        private void start(String how) {
            JSONObject params = new JSONObject();
            try {
                // Every session reports no Branch link click; an opened URI shows up only as a
                // non-Branch link.
                params.put("+clicked_branch_link", false);
                if (data != null) params.put("+non_branch_link", data.toString());
            } catch (JSONException ignored) {
            }
            Log.i(TAG, "session " + how + ": " + params);
            new Handler(Looper.getMainLooper()).post(() -> callback.onInitFinished(params, null));
        }
    }
}

// Branch SDK 的替身：自定义事件，上报时写进日志。
package io.branch.referral.util;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class BranchEvent {
    private final String name;
    private final Map<String, String> properties = new HashMap<>();
    private String affiliation;
    private String alias;

    public BranchEvent(String name) {
        this.name = name;
    }

    public BranchEvent setAffiliation(String affiliation) {
        this.affiliation = affiliation;
        return this;
    }

    public BranchEvent addCustomDataProperty(String key, String value) {
        properties.put(key, value);
        return this;
    }

    public BranchEvent setCustomerEventAlias(String alias) {
        this.alias = alias;
        return this;
    }

    /**
     * Only writes a log line and always reports success; nothing is sent.
     */
    public boolean logEvent(Context context) {
        Log.i("Branch", "logEvent: " + name + " " + properties + " affiliation=" + affiliation + " alias=" + alias);
        return true;
    }
}

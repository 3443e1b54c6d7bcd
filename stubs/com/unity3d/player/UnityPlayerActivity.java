// Unity 引擎 UnityPlayerActivity 的替身：一个普通的 Activity，创建时设置 UnityPlayer.currentActivity。
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike Unity's activity, this creates no player view and sets no content.
        UnityPlayer.currentActivity = this;
    }
}

/*
 * Hands each lifecycle callback of the Unity player activity to the UnityToAndroid singleton,
 * after the base call except in onDestroy, where the plugin is torn down before the activity
 * itself.
 */
package com.bratadex.unity;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * 插件声明的启动 Activity：把生命周期转给 UnityToAndroid。
 */
public class MainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityToAndroid.getInstance().onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        UnityToAndroid.getInstance().onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //先更新 intent，Branch 从 getIntent 读取
        setIntent(intent);
        // Runs only after setIntent; without it getIntent would keep returning the launch intent
        // and a new link would be missed.
        UnityToAndroid.getInstance().onNewIntent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UnityToAndroid.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        UnityToAndroid.getInstance().onDestroy();
        super.onDestroy();
    }
}

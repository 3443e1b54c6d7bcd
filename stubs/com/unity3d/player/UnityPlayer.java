// Unity 引擎的替身：只有插件调用的成员，把 Unity 收到的每条消息打印成一行。
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Unity would call the named GameObject's method; nothing here receives the message.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + message);
    }
}

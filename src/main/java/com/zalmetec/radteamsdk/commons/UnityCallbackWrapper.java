/*
 * Sends messages from Java to a Unity game object through UnityPlayer.UnitySendMessage.
 * sendToUnity wraps a function name, a result code and optional data in one JSON object and
 * delivers it to the registered callback method, while SendToUnity calls any named method on the
 * same game object with a raw string.
 */
package com.zalmetec.radteamsdk.commons;

import com.zalmetec.radteamsdk.main.util.Logger;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * Both fields are set only by init, which ZalmetecSDKProxy.setUnityCallback calls, so init must run
 * before any send.
 */
public class UnityCallbackWrapper {
    private static String unityGameobjectName;
    private static String unitySdkFunctionCallback;

    public static void init(String gameObject, String sdkCallback) {
        unityGameobjectName = gameObject;
        unitySdkFunctionCallback = sdkCallback;
    }

    public static void sendToUnity(String function, int code, JSONObject data) {
        try {
            // For example, sendToUnity("login", 0) produces {"type":"login","code":0}; the data
            // key appears only when data is non-null.
            JSONObject jsonData = new JSONObject();
            jsonData.put("type", function);
            jsonData.put("code", code);
            if (data != null) {
                jsonData.put("data", data);
            }
            _sendToUnity(jsonData.toString());
        } catch (Throwable ex) {
            // Any failure while building or sending is caught and printed here, so callers never
            // see an exception and get no sign that delivery failed.
            ex.printStackTrace();
        }
    }

    public static void sendToUnity(String function, int code) {
        sendToUnity(function, code, null);
    }

    /**
     * Calls the Unity method with an empty argument. It does not go through the registered
     * callback method.
     */
    public static void SendToUnity(String method) {
        UnityPlayer.UnitySendMessage(unityGameobjectName, method, "");
    }

    public static void SendToUnity(String method, String msg) {
        UnityPlayer.UnitySendMessage(unityGameobjectName, method, msg);
    }

    private static void _sendToUnity(String msg) {

        if (unityGameobjectName == null || unitySdkFunctionCallback == null) {
            Logger.Error("Unitycallback not set value", new Exception("Unitycallback not set value: Gameobject:" + unityGameobjectName + ", Function:" + unitySdkFunctionCallback));
        }

        UnityPlayer.UnitySendMessage(unityGameobjectName, unitySdkFunctionCallback, msg);
    }
}

/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (shipped inside a Unity export, not served): the activity the
 * game runs in and the message channel to the game's scripts. Each message is kept so a host or a test can read it.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    /** Every message sent to the game, oldest first. */
    public static final List<Message> messages = Collections.synchronizedList(new ArrayList<>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only records the message; the real UnityPlayer delivers it to the named GameObject's
        // method in the running game.
        messages.add(new Message(gameObject, method, message));
    }

    public static final class Message {
        public final String gameObject;
        public final String method;
        public final String message;

        Message(String gameObject, String method, String message) {
            this.gameObject = gameObject;
            this.method = method;
            this.message = message;
        }

        @Override
        public String toString() {
            return gameObject + "." + method + "(" + message + ")";
        }
    }
}

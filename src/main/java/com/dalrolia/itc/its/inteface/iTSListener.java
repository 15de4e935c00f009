/*
 * ITSSdk posts every call through a main-looper Handler; onNotifyNewTask gets the server's string
 * id parsed to int.
 */
package com.dalrolia.itc.its.inteface;

import com.dalrolia.itc.its.utils.SdkException;

/**
 * What ITSSdk tells the game: the result of initSdk and each new task found on resume. Called on
 * the main thread.
 */
public interface iTSListener {
    void OnInitializeSuccess();

    void onInitializeError(SdkException e);

    void onNotifyNewTask(int taskId);
}

/*
 * One callback for when the page's video starts playing and one for when it pauses.
 */
package com.dalrolia.itc.its.inteface;

/**
 * Calls a task page's script makes through the "ItsJavaScriptInterface" object.
 */
public interface IItsJavaScriptInterface {
    void onPlayVideo();

    void onPauseVideo();
}

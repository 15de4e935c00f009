/*
 * Bridges the video page's script calls to the dialog's play and pause handlers.
 */
package com.dalrolia.itc.its.view.task.component.taskdetail;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.dalrolia.itc.its.inteface.IItsJavaScriptInterface;

/**
 * What the video page calls as ItsJavaScriptInterface.onPlayVideo() / onPauseVideo(); passed on
 * to the dialog (from the WebView's script thread).
 */
public class VideoJavaScriptInterface implements IItsJavaScriptInterface {
    private final EventControlPlayVideo eventControlPlayVideo;

    public VideoJavaScriptInterface(Context context, EventControlPlayVideo eventControlPlayVideo) {
        this.eventControlPlayVideo = eventControlPlayVideo;
    }

    /**
     * The WebView exposes only methods with this annotation to the page. The calls arrive on a
     * WebView background thread, not on the main thread.
     */
    @JavascriptInterface
    @Override
    public void onPlayVideo() {
        eventControlPlayVideo.onPlayVideo();
    }

    @JavascriptInterface
    @Override
    public void onPauseVideo() {
        eventControlPlayVideo.onPauseVideo();
    }
}

/*
 * Receives the video page's play and pause signals as they happen.
 */
package com.dalrolia.itc.its.view.task.component.taskdetail;

/**
 * The video page started or paused playing.
 */
public interface EventControlPlayVideo {
    void onPlayVideo();

    void onPauseVideo();
}

package com.dalrolia.itc.its.view.task.component.taskdetail;

/**
 * Ticks of a CountDown, on the main thread.
 */
public interface CountDownListener {
    /**
     * Once a second while running: the seconds left, the seconds watched and the percent watched.
     */
    void onProccess(int secondsLeft, int secondsWatched, int percentWatched);

    /** The whole time has been watched. */
    void onSucceed();
}

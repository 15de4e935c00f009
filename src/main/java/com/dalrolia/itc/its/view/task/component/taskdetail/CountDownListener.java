package com.dalrolia.itc.its.view.task.component.taskdetail;

/**
 * Ticks of a CountDown, on the main thread.
 */
public interface CountDownListener {
    /**
     * Once a second while running: s seconds left, totalTime seconds watched, perCent of the whole.
     */
    void onProccess(int s, int totalTime, int perCent);

    /** The whole time has been watched. */
    void onSucceed();
}

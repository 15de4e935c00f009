/*
 * Runs a one-second tick loop on the main looper. Each tick reports progress and then advances the
 * watched count, and the tick that finds the full duration reached ends the run. All state is
 * touched only inside tasks posted to the main thread, which is why start and stop post their work
 * instead of acting directly.
 */
package com.dalrolia.itc.its.view.task.component.taskdetail;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts the seconds a video is watched, on the main thread. Stopping keeps the seconds counted;
 * starting again goes on from there. After onSucceed it does nothing more. Start and stop may be
 * called from any thread.
 */
public class CountDown {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int duration;
    private final CountDownListener listener;
    private int watched;
    private boolean running;
    private boolean finished;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A tick that was already queued when stop ran is dropped here.
            if (!running) return;
            // Checked before the division below, so a zero duration succeeds on the first tick
            // without dividing by zero. Example: duration 3 reports (3,0,0), (2,1,33) and (1,2,66)
            // one second apart, then succeeds one second later.
            if (watched >= duration) {
                running = false;
                finished = true;
                listener.onSucceed();
                return;
            }
            listener.onProccess(duration - watched, watched, watched * 100 / duration);
            watched++;
            handler.postDelayed(this, 1000);
        }
    };

    public CountDown(int duration, CountDownListener listener) {
        // A negative duration becomes 0, which means success on the first tick.
        this.duration = Math.max(duration, 0);
        this.listener = listener;
    }

    public void startCountDown() {
        handler.post(() -> {
            // A second start is ignored, so two tick loops never run at once.
            if (running || finished) return;
            running = true;
            tick.run();
        });
    }

    public void stopCountDown() {
        handler.post(() -> {
            running = false;
            handler.removeCallbacks(tick);
        });
    }
}

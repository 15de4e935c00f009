package myg.myg.gamesdk.callback;

import myg.myg.gamesdk.result.SdkResult;

/**
 * Single callback for every result. Inspect the SdkResult to tell success from error.
 */
public interface ShowWidgetFinished {
    /**
     * return error message
     *
     * @param result result of widget
     */
    void onResult(SdkResult result);
}

package myg.myg.gamesdk.callback;

import myg.myg.gamesdk.result.SdkResult;
import myg.myg.network.entities.graph.UserSession;

/**
 * Fast Login call back
 */
public interface FastLoginFinished {
    /**
     * Invoke on login success
     *
     * @param data data
     */
    void onSuccess(UserSession data);

    /**
     * Invoke on failure
     *
     * @param result result
     */
    void onFailure(SdkResult result);
}

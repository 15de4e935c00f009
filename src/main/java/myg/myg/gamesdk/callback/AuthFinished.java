/*
 * Receives the outcome of an authentication flow: a user session, a failure result, or
 * cancellation.
 */
package myg.myg.gamesdk.callback;

import myg.myg.gamesdk.result.SdkResult;
import myg.myg.network.entities.graph.UserSession;

public interface AuthFinished {
    void onSuccess(UserSession userSession);

    void onFailure(SdkResult result);

    /**
     * On authentication canceled
     */
    void onCancel();
}

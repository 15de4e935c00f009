/*
 * Listener for showLinkAccountDialog: a bare success signal or a failure result.
 */
package myg.myg.gamesdk.callback;

import myg.myg.gamesdk.result.SdkResult;

public interface MYGActivePhoneFinished {
    void onSuccess();

    void onFailure(SdkResult result);
}

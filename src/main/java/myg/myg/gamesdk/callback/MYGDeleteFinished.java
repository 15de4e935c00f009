/*
 * Success-or-failure callback; only the failure side carries an SdkResult.
 */
package myg.myg.gamesdk.callback;

import myg.myg.gamesdk.result.SdkResult;

public interface MYGDeleteFinished {
    void onSuccess();

    void onFailure(SdkResult result);
}

/*
 * Listener passed to create; success and failure carry no details.
 */
package myg.myg.gamesdk.callback;

public interface MYGConnectFinished {
    void onSuccess();

    void onFailure();
}

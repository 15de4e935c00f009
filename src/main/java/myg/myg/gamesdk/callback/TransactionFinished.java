/*
 * Listener for doGetTransactionHistory: delivers the list of history entries, or a failure result.
 */
package myg.myg.gamesdk.callback;

import java.util.List;

import myg.myg.gamesdk.result.SdkResult;
import myg.myg.network.entities.graph.TransactionHistoryData;

public interface TransactionFinished {
    void onSuccess(List<TransactionHistoryData> data);

    void onFailure(SdkResult result);
}

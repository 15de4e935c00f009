package myg.myg.gamesdk.callback;

import myg.myg.gamesdk.result.SdkResult;
import myg.myg.network.entities.graph.BalanceData;

/**
 * Trả về thông tin thanh toán của người dùng sau khi đã request get balance.
 */
public interface BalanceFinished extends MYGCallback {
    void onSuccess(BalanceData balanceData);

    /**
     * Redeclared from MYGCallback, so a BalanceFinished can be used wherever a MYGCallback is
     * expected.
     */
    @Override
    void onFailure(SdkResult result);
}

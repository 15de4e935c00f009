package myg.myg.gamesdk.callback;

import myg.myg.gamesdk.result.SdkResult;
import myg.myg.network.entities.graph.BuyItemData;

/**
 * Trả về thông tin thanh toán của người dùng sau khi đã request buy item.
 */
public interface BuyItemFinished {
    /**
     * Does not extend MYGCallback, even though onFailure has the same signature.
     */
    void onSuccess(BuyItemData buyItemData);

    void onFailure(SdkResult result);
}

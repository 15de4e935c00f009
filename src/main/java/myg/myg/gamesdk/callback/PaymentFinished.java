package myg.myg.gamesdk.callback;

import myg.myg.gamesdk.result.SdkResult;
import myg.myg.network.entities.graph.PaymentData;

/**
 * Trả về thông tin thanh toán của người dùng sau khi đã thanh toán trong webview xong.
 */
public interface PaymentFinished {
    void onInAppPurchaseSuccess(PaymentData paymentData);

    void onFailure(SdkResult result);

    /**
     * Kept separate from onFailure, so the game can tell a dismissed form from an error.
     */
    void onClose();
}

package myg.myg.gamesdk.callback;

import myg.myg.network.entities.graph.PaymentData;

/**
 * Payment Callback
 */
public interface PaymentBitxuFinished {
    /**
     * called when payment success
     *
     * @param data payment data
     */
    void onSuccess(PaymentData data);

    /**
     * call when payment fail
     *
     * @param error the reason for failure
     */
    void onFailure(String error);
}

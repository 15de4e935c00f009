/*
 * An immutable pair of a response code and a message. Success means exactly
 * BillingResponseCode.OK, so every other code is a failure, IabHelper's own negative verification
 * code included.
 */
package myg.myg.inapputilities;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

/**
 * The outcome of a billing operation: a BillingClient.BillingResponseCode and a message.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    /**
     * Package-private: only the billing classes build results from a BillingResult, copying its
     * code and its debug message.
     */
    IabResult(BillingResult result) {
        this(result.getResponseCode(), result.getDebugMessage());
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == BillingClient.BillingResponseCode.OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mResponse + " " + mMessage;
    }
}

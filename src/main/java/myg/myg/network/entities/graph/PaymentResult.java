/*
 * An envelope reply whose _data holds a PaymentData payload.
 */
package myg.myg.network.entities.graph;


import myg.myg.network.entities.BaseObjectResult;

public class PaymentResult extends BaseObjectResult {
    private PaymentData _data;

    public PaymentData get_data() {
        return _data;
    }
}

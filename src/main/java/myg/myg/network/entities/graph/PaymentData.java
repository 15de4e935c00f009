/*
 * A read-only payload of transaction, order and product ids plus an amount; unlike BuyItemData,
 * the amount here is a String, not a long.
 */
package myg.myg.network.entities.graph;

public class PaymentData {
    private String trans_id;
    private String order_id;
    private String product_id;
    private String amount;

    public String getTransId() {
        return trans_id;
    }

    public String getOrderId() {
        return order_id;
    }

    public String getProductId() {
        return product_id;
    }

    public String getAmount() {
        return amount;
    }
}

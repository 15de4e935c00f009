/*
 * A read-only payload whose snake_case fields are exposed through camelCase getters; amount and
 * balance are longs.
 */
package myg.myg.network.entities.graph;

public class BuyItemData {
    private String trans_id;
    private String item_code;
    private long amount;
    private long balance;

    public String getTransId() {
        return trans_id;
    }

    public String getItemCode() {
        return item_code;
    }

    public long getAmount() {
        return amount;
    }

    public long getBalance() {
        return balance;
    }
}

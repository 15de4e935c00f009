/*
 * Holds one store product entry from the server config's Iap list; the price stays the text the
 * server sends, and nothing here parses or formats it.
 */
package myg.myg.network.entities.mobile;

/**
 * A product the game sells in the store: the store's product id, its name and the price the server lists.
 */
public class IAPProduct {
    private String productIdStore;
    private String productName;
    private String price;

    public String getProductIdStore() {
        return productIdStore;
    }

    public String getProductName() {
        return productName;
    }

    public String getPrice() {
        return price;
    }
}

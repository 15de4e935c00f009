/*
 * An envelope reply whose _data holds a BuyItemData payload.
 */
package myg.myg.network.entities.graph;


import myg.myg.network.entities.BaseObjectResult;

public class BuyItemResult extends BaseObjectResult {
    private BuyItemData _data;

    public BuyItemData get_data() {
        return _data;
    }
}

/*
 * An envelope reply whose _data holds a BalanceData payload.
 */
package myg.myg.network.entities.graph;


import myg.myg.network.entities.BaseObjectResult;

public class BalanceResult extends BaseObjectResult {
    private BalanceData _data;

    public BalanceData get_data() {
        return _data;
    }
}

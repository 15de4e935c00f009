/*
 * A BaseObjectResult subtype whose payload is a list of TransactionHistoryData, returned by
 * get_data.
 */
package myg.myg.network.entities.graph;

import java.util.List;

import myg.myg.network.entities.BaseObjectResult;

public class TransactionHistoryResult extends BaseObjectResult {
    private List<TransactionHistoryData> _data;

    public List<TransactionHistoryData> get_data() {
        return _data;
    }
}

/*
 * Holds one transaction from the history result: its id, description, date as text and amount as a
 * whole number, each read through a getter.
 */
package myg.myg.network.entities.graph;

public class TransactionHistoryData {
    private String trans_id;
    private String description;
    private long amount;
    private String trans_date;

    public String getTransId() {
        return trans_id;
    }

    public String getDescription() {
        return description;
    }

    public long getAmount() {
        return amount;
    }

    public String getTransDate() {
        return trans_date;
    }
}

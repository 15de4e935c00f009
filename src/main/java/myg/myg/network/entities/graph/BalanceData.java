/*
 * A read-only balance payload that pairs an account name with a long balance.
 */
package myg.myg.network.entities.graph;

public class BalanceData {
    private String account_name;
    private long balance;

    public String getAccountName() {
        return account_name;
    }

    public long getBalance() {
        return balance;
    }
}

/*
 * Orders products by raw price micros and ignores the currency, so its ordering is only meaningful
 * within one currency.
 */
package myg.myg.inapputilities;

import java.util.Comparator;

/**
 * Cheapest first.
 */
public class SkuDetailsComparator implements Comparator<SkuDetails> {
    @Override
    public int compare(SkuDetails a, SkuDetails b) {
        return Long.compare(a.getPriceAmountMicros(), b.getPriceAmountMicros());
    }
}

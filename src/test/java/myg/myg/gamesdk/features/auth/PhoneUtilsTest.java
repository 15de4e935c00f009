/*
 * Plain unit tests of PhoneUtils that need no Android runtime. isValidPhone accepts ten-digit
 * mobiles such as 09… and 03…, or the same number with +84 in place of the leading 0, and
 * toVNLocal maps +84 back to 0 and leaves local numbers unchanged.
 */
package myg.myg.gamesdk.features.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PhoneUtilsTest {
    @Test
    public void acceptsVietnameseMobilesInLocalAndPlus84Form() {
        assertTrue(PhoneUtils.isValidPhone("0912345678"));
        assertTrue(PhoneUtils.isValidPhone("0362345678"));
        assertTrue(PhoneUtils.isValidPhone("+84912345678"));
        assertFalse(PhoneUtils.isValidPhone("091234567"));     // 9 digits
        assertFalse(PhoneUtils.isValidPhone("09123456789"));   // 11 digits
        assertFalse(PhoneUtils.isValidPhone("0212345678"));    // landline prefix
        assertFalse(PhoneUtils.isValidPhone("+840912345678")); // 0 kept after +84
        assertFalse(PhoneUtils.isValidPhone("09a2345678"));
        assertFalse(PhoneUtils.isValidPhone(""));
        // A null number gives false rather than throwing.
        assertFalse(PhoneUtils.isValidPhone(null));
    }

    @Test
    public void toVNLocalTurnsPlus84IntoZero() {
        assertEquals("0912345678", PhoneUtils.toVNLocal("+84912345678"));
        assertEquals("0912345678", PhoneUtils.toVNLocal("0912345678"));
    }
}

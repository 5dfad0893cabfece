/*
 * Checks FixedPoint's parsing and formatting of values held in hundredths, so 4.2 is stored as
 * 420, and Utils.textToValue's fallback to ItemRecord.UNKNOWN for blank or bad text.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Fixed-point numbers with two decimals, as typed into and shown by every form and table. */
public class FixedPointTest {

    @Before
    public void startPhone() throws Exception {
        Phone.trial();
    }

    @Test
    public void parsesEitherSeparatorAndCutsExtraDigits() {
        assertEquals(420, FixedPoint.parseFixed("4.2"));
        assertEquals(420, FixedPoint.parseFixed("4,2"));
        // Digits after the second decimal are cut, not rounded, so 4.225 gives 422, while the
        // whole number 422 is scaled to 42200.
        assertEquals(422, FixedPoint.parseFixed("4.225"));
        assertEquals(42200, FixedPoint.parseFixed("422"));
        assertEquals(-420, FixedPoint.parseFixed("-4.2"));
        assertEquals(0, FixedPoint.parseFixed(""));
        // A second separator, a minus sign inside the number or a letter makes parseFixed throw
        // NumberFormatException.
        for (String bad : new String[] {"1.2.3", "4-2", "4a"}) {
            try {
                FixedPoint.parseFixed(bad);
                fail(bad);
            } catch (NumberFormatException expected) {
                // refused
            }
        }
        assertEquals(ItemRecord.UNKNOWN, Utils.textToValue(" "));
        assertEquals(ItemRecord.UNKNOWN, Utils.textToValue("4a"));
    }

    @Test
    public void formatsRoundingHalfUpAndStrippingZeros() {
        // Halves round away from zero: 1250 is 12.50 and shows as 13, -1250 shows as -13, and 1235
        // at one decimal shows as 12.4.
        assertEquals("13", FixedPoint.formatFixed(1250, 0, false));
        assertEquals("-13", FixedPoint.formatFixed(-1250, 0, false));
        assertEquals("12.4", FixedPoint.formatFixed(1235, 1, true));
        // With the last argument true, trailing zeros and a bare point are dropped (1900 shows 19,
        // 1050 shows 10.5); with it false, 1900 keeps 19.00. UNKNOWN formats as an empty string.
        assertEquals("19", FixedPoint.formatFixed(1900, 2, true));
        assertEquals("19.00", FixedPoint.formatFixed(1900, 2, false));
        assertEquals("0.05", FixedPoint.formatFixed(5, 2, true));
        assertEquals("10.5", FixedPoint.formatFixed(1050, 2, true));
        assertEquals("", FixedPoint.formatFixed(ItemRecord.UNKNOWN, 2, true));
    }
}

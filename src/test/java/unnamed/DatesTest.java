/*
 * Checks Utils' integer date keys after a fresh trial start: a round trip through Date, day steps
 * across the ends of months, leap days and years, signed day gaps, and the two display formats.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Date keys (year*10000 + month*100 + day), which order the day index and step the editor. */
public class DatesTest {

    @Before
    public void startPhone() throws Exception {
        Phone.trial();
    }

    @Test
    public void keysRoundTripAndStepAcrossMonthsAndYears() {
        assertEquals(20240229, Utils.dateToKey(Utils.keyToDate(20240229)));
        assertEquals(20250101, Utils.addDays(20241231, 1));
        // 2024 is a leap year, so the day before 1 March is 29 February, while in 2023 the day
        // after 28 February is 1 March.
        assertEquals(20240229, Utils.addDays(20240301, -1));
        assertEquals(20230301, Utils.addDays(20230228, 1));
        assertEquals(3, Utils.daysBetween(20241230, 20250102));
        assertEquals(-3, Utils.daysBetween(20250102, 20241230));
        assertEquals("2025/1/2", Utils.formatDate(20250102));
        assertEquals("Jan 2", Utils.formatMonthDay(20250102));
    }
}

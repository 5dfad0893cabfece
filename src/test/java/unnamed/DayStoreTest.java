/*
 * Drives App.dayStore through saveRecord, purgeRecords, deleteRecords, compact and a restart, then
 * reads the day index back through Phone.days and Phone.entry, which cut the store's buffer into
 * 33-byte entries. The tests check the order of entries, the totals they keep and whether
 * readRecord still finds the full day.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.days;
import static unnamed.Phone.entry;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;

/** The day index: one 33-byte entry a day, in date order, with the day's totals. */
public class DayStoreTest {

    static final int TODAY = Utils.dateToKey(new Date());

    @Before
    public void startPhone() throws Exception {
        Phone.trial();
    }

    /**
     * Builds a day with one line through FoodDiary, so its totals come from recalcTotals, and
     * fails the test if the store refuses the save.
     */
    static void saveDay(int key, int kcal) {
        FoodDiary day = new FoodDiary();
        day.timestamp = key;
        day.addFoodLine(FoodRulesTest.line(0, "x", kcal));
        day.recalcTotals();
        assertTrue(App.dayStore().saveRecord(day));
    }



    @Test
    public void daysAreIndexedInDateOrderAndReplacedInPlace() {
        saveDay(20250103, 300);
        saveDay(20250101, 100);
        saveDay(20250102, 200);
        // Saving 20250101 a second time replaces its entry rather than adding one, so the count
        // stays at three and totals[0] becomes 150.
        saveDay(20250101, 150);
        assertEquals(3, days());
        assertEquals(20250101, entry(0).dayStamp);
        assertEquals(150, entry(0).totals[0]);
        assertEquals(20250102, entry(1).dayStamp);
        assertEquals(20250103, entry(2).dayStamp);
        assertEquals(150, App.dayStore().readRecord(20250101).totals[0]);
    }

    @Test
    public void keepTotalsDeleteAndCompact() {
        saveDay(20250101, 100);
        saveDay(20250102, 200);
        saveDay(20250103, 300);
        // Purging keeps the day's entry and totals but marks it totalsOnly, and after that
        // readRecord gives null for it.
        App.dayStore().purgeRecords(new int[] {20250102});
        assertTrue(entry(1).totalsOnly);
        assertEquals(200, entry(1).totals[0]);
        assertNull(App.dayStore().readRecord(20250102));

        // 20250199 matches no saved day, so deletion leaves only 20250102.
        App.dayStore().deleteRecords(new int[] {20250101, 20250103, 20250199});
        assertEquals(1, days());
        assertEquals(20250102, entry(0).dayStamp);

        saveDay(20250104, 400);
        // After compact, the totals-only day has recordId -1 and the full day saved after it has
        // recordId 1, and that full day still reads back.
        App.dayStore().compact();
        assertEquals(2, days());
        assertEquals(-1, entry(0).recordId);
        assertEquals(200, entry(0).totals[0]);
        assertEquals(1, entry(1).recordId);
        assertEquals(400, App.dayStore().readRecord(20250104).totals[0]);

        // Saving over a totals-only day turns it back into a full record in the same slot, without
        // adding an entry.
        saveDay(20250102, 250);
        assertEquals(2, days());
        assertFalse(entry(0).totalsOnly);
        assertEquals(250, App.dayStore().readRecord(20250102).totals[0]);
    }

    @Test
    public void startUpAppliesTheOptionsDayCounts() throws Exception {
        // With keepTotalsDays 2 and deleteDays 4, the restart deletes the day 5 days back, keeps
        // only the totals of the day 3 days back, and leaves yesterday whole.
        saveDay(Utils.addDays(TODAY, -5), 500);
        saveDay(Utils.addDays(TODAY, -3), 300);
        saveDay(Utils.addDays(TODAY, -1), 100);
        App.config().keepTotalsDays = 2;
        App.config().deleteDays = 4;
        Phone.restart();
        assertEquals(2, days());
        assertEquals(Utils.addDays(TODAY, -3), entry(0).dayStamp);
        assertTrue(entry(0).totalsOnly);
        assertEquals(300, entry(0).totals[0]);
        assertNull(App.dayStore().readRecord(Utils.addDays(TODAY, -3)));
        assertEquals(100, App.dayStore().readRecord(Utils.addDays(TODAY, -1)).totals[0]);
    }
}

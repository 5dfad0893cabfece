/*
 * Sets how long ago the trial began and checks what the trial screen then offers. After a first
 * start, firstStartDaysAgo writes the private Config field installDay through reflection, using
 * today's date key minus the given days. It then restarts the phone so the screen is drawn from
 * the changed value.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

/** The trial counts days from the first start: days 1 to 5 offer Trial, day 6 on is expired. */
public class TrialTest {

    static void firstStartDaysAgo(int days) throws Exception {
        Phone.start();
        java.lang.reflect.Field installDay = Config.class.getDeclaredField("installDay");
        installDay.setAccessible(true);
        // setAccessible is needed because installDay is declared private in Config.
        installDay.setInt(App.config(), Utils.addDays(Utils.dateToKey(new Date()), -days));
        // The restart makes the app read the changed installDay.
        Phone.restart();
    }

    @Test
    public void dayFiveIsTheLastTrialDay() throws Exception {
        // Four days back plus today gives day 5.
        firstStartDaysAgo(4);
        assertTrue(Phone.screenText().contains("Day 5 of 5"));
        assertEquals(Arrays.asList("Trial", "Register", "Back"), Phone.commands());
    }

    @Test
    public void daySixIsExpiredAndOffersNoTrial() throws Exception {
        // Five days back gives day 6, the first expired day.
        firstStartDaysAgo(5);
        assertTrue(Phone.screenText().contains("Expired!"));
        assertEquals(Arrays.asList("Register", "Back"), Phone.commands());
    }
}

/*
 * Checks ItemRecord.convertValues, which scales a food's four nutrient values by a fixed-point
 * amount in a named unit, and checks how FoodDiary orders, totals and replaces lines. The line
 * helper sets only the first value of a LogEntry, so every other nutrient stays UNKNOWN.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Nutrient scaling by unit, and the order and totals of a day's lines. */
public class FoodRulesTest {

    @Before
    public void startPhone() throws Exception {
        Phone.trial();
    }

    /**
     * The id is derived from kcal, so lines with different calories get different ids.
     */
    static LogEntry line(int meal, String name, int kcal) {
        LogEntry line = new LogEntry();
        line.meal = meal;
        line.name = name;
        line.id = 1000 + kcal;
        line.values[0] = kcal;
        return line;
    }

    @Test
    public void nutrientsScaleByGramsOuncesAndTheFoodsOwnUnit() {
        ItemRecord banana = App.userFoods().getItem(1002);
        assertEquals("Banana", banana.name);
        int[] v = new int[4];
        // 200 is 2.00 of the banana's medium unit and gives 210 kcal; 11800 is 118 g and gives
        // half of that, so one medium banana counts as 118 g here.
        banana.convertValues(v, 200, "medium");
        assertArrayEquals(new int[] {21000, 5400, 260, 80}, v);
        banana.convertValues(v, 11800, "g");
        assertArrayEquals(new int[] {10500, 2700, 130, 40}, v);
        banana.convertValues(v, 100, "oz");
        assertEquals(2520, v[0]);
        // 1.00 cup gives the same 25.20 kcal as 1.00 oz.
        banana.convertValues(v, 100, "cup");
        assertEquals(2520, v[0]);
        // An UNKNOWN amount makes every output UNKNOWN rather than a scaled number.
        banana.convertValues(v, ItemRecord.UNKNOWN, "g");
        assertArrayEquals(new int[] {ItemRecord.UNKNOWN, ItemRecord.UNKNOWN, ItemRecord.UNKNOWN, ItemRecord.UNKNOWN}, v);
    }

    @Test
    public void linesStayInMealOrderAndTotalsSkipUnknownValues() {
        FoodDiary day = new FoodDiary();
        // Lines are kept in meal order, and a new line goes after the lines of its own meal, so a2
        // follows a.
        day.addFoodLine(line(2, "c", 300));
        day.addFoodLine(line(0, "a", 100));
        day.addFoodLine(line(1, "b", 200));
        day.addFoodLine(line(0, "a2", 50));
        String order = "";
        for (int i = 0; i < day.foodLines.size(); i++) order += ((LogEntry) day.foodLines.elementAt(i)).name + " ";
        assertEquals("a a2 b c ", order);
        day.recalcTotals();
        // Totals add only known values: 100 + 50 + 200 + 300 is 650, while the unset second
        // nutrient stays UNKNOWN.
        assertEquals(650, day.totals[0]);
        assertEquals(ItemRecord.UNKNOWN, day.totals[1]);

        // Replacing a line re-sorts it by its new meal: meal 3 sends d to the end, and meal 0 puts
        // e first.
        day.replaceFoodLine(0, 0, line(3, "d", 10));
        assertEquals("d", ((LogEntry) day.foodLines.lastElement()).name);
        assertEquals("a2", ((LogEntry) day.foodLines.firstElement()).name);
        day.replaceFoodLine(0, 0, line(0, "e", 10));
        assertEquals("e", ((LogEntry) day.foodLines.firstElement()).name);
    }
}

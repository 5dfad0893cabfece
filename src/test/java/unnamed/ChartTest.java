package unnamed;

import static org.junit.Assert.*;

import java.util.Date;
import java.util.Vector;

import org.junit.Test;

/** The chart plots the last N days up to today, one point a day, and fits its axis to them. */
public class ChartTest {

    @Test
    public void plotsTheDayWindowAndFitsTheValueAxis() throws Exception {
        Phone.trial();
        int today = Utils.dateToKey(new Date());
        DayStoreTest.saveDay(Utils.addDays(today, -5), 50000);
        DayStoreTest.saveDay(Utils.addDays(today, -2), 20000);
        DayStoreTest.saveDay(today, 40000);
        App.config().chartDays = 3;
        Phone.choose("Chart");
        WidgetPanel chart = (WidgetPanel) Phone.field(Phone.current(), "chart");
        ChartModel calories = (ChartModel) ((Vector) Phone.field(chart, "items")).elementAt(0);
        int u = ItemRecord.UNKNOWN;
        assertArrayEquals(new int[] {u, 20000, u, 40000}, calories.itemAt(0).values);
        assertEquals(0, chart.selected.min);
        assertEquals(400, chart.selected.max);
        assertEquals(18000, calories.style.min);
        assertEquals(42000, calories.style.max);
        // The day axis keeps the bounds the chart gave it, even with a series drawn on it.
        chart.addItem(new ChartModel(chart.selected, null));
        chart.adjustBounds();
        assertEquals(0, chart.selected.min);
        assertEquals(400, chart.selected.max);
    }
}

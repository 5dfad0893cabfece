/*
 * Checks food-name search by calling App.userFoods().search and turning the returned Vector of
 * NamedValue entries into their text, in the order returned. Every test runs after Phone.trial()
 * in startPhone. The last test is different: it feeds the bundled /data.db resource to
 * Utils.readRecords through a stream that gives at most 7 bytes per read, then checks that all 91
 * records decode.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** Name Search: every word typed must begin a word of the food's name, in any case. */
public class SearchTest {

    @Before
    public void startPhone() throws Exception {
        Phone.trial();
    }

    /**
     * The result keeps the order that search returned, so assertEquals checks ranking as well as
     * which names match.
     */
    static List<String> search(String text) {
        Vector found = App.userFoods().search(text);
        List<String> names = new ArrayList<String>();
        // The cast assumes every Vector element is a NamedValue; any other element would throw
        // ClassCastException.
        for (int i = 0; i < found.size(); i++) names.add(((NamedValue) found.elementAt(i)).text);
        return names;
    }

    @Test
    public void wordsMatchAsPrefixesRankedByWordPosition() {
        assertEquals(Arrays.asList("Apple", "Apple pie", "Apple juice"), search("apple"));
        // "Pineapple" contains "app", but none of its words begins with it, so it must not match.
        assertFalse(search("app").contains("Pineapple"));
        // Both typed words must match, so "JU" as a prefix of "juice" leaves one name, even though
        // the query is in upper case.
        assertEquals(Arrays.asList("Apple juice"), search("APPLE JU"));
        assertEquals(Arrays.asList("Apple juice", "Orange juice"), search("juice"));
        // An empty query returns nothing, not every food.
        assertEquals(0, search("").size());
        assertEquals(0, search("xyz").size());
    }

    @Test
    public void userFoodsAreSearchedFirst() {
        ItemRecord food = new ItemRecord();
        food.name = "Apple crumble";
        food.categoryId = 7;
        App.userFoods().insert(food);
        // The user's own food must come before the built-in Apple entries.
        assertEquals("Apple crumble", search("apple").get(0));
        assertEquals(Arrays.asList("Apple crumble"), search("apple cr"));
    }

    @Test
    public void recordsAreReadWholeFromAStreamThatGivesFewBytesAtATime() throws Exception {
        final InputStream in = getClass().getResourceAsStream("/data.db");
        InputStream trickle = new InputStream() {
            public int read() throws IOException { return in.read(); }
            // Because each bulk read returns at most 7 bytes, readRecords has to keep reading
            // until a record is whole instead of trusting one read.
            public int read(byte[] b, int off, int len) throws IOException { return in.read(b, off, Math.min(len, 7)); }
        };
        final List<String> names = new ArrayList<String>();
        Utils.readRecords(trickle, new RecordCallback() {
            public boolean handleChunk(int index, int offset, int length, byte[] data) {
                ItemRecord food = new ItemRecord();
                food.readFrom(data, 0);
                names.add(food.name);
                // Returning false for each record still lets all 91 records arrive, as the count
                // below checks.
                return false;
            }
        });
        assertEquals(91, names.size());
        assertTrue(names.contains("Kiwi fruit"));
    }
}

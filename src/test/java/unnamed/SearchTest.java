package unnamed;

import static org.junit.Assert.*;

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

    static List<String> search(String text) {
        Vector found = App.userFoods().search(text);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < found.size(); i++) names.add(((NamedValue) found.elementAt(i)).text);
        return names;
    }

    @Test
    public void wordsMatchAsPrefixesRankedByWordPosition() {
        assertEquals(Arrays.asList("Apple", "Apple pie", "Apple juice"), search("apple"));
        assertFalse(search("app").contains("Pineapple"));
        assertEquals(Arrays.asList("Apple juice"), search("APPLE JU"));
        assertEquals(Arrays.asList("Apple juice", "Orange juice"), search("juice"));
        assertEquals(0, search("").size());
        assertEquals(0, search("xyz").size());
    }

    @Test
    public void userFoodsAreSearchedFirst() {
        ItemRecord food = new ItemRecord();
        food.name = "Apple crumble";
        food.sortOrder = 7;
        App.userFoods().insert(food);
        assertEquals("Apple crumble", search("apple").get(0));
        assertEquals(Arrays.asList("Apple crumble"), search("apple cr"));
    }
}

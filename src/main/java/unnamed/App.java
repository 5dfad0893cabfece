/*
 * Central static registry for the MIDlet. init stores the MIDlet, builds the Navigator, gets the
 * Display and picks two system fonts, so it must run before any accessor that returns those. The
 * stores are created on first request and then shared by every caller. saveAll pauses the
 * navigator and writes back only the stores that were ever created, and quit relies on it before
 * ending the MIDlet. A clipboard pairs an object with an int kind, and currentDay holds the day
 * key that screens work on.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

public final class App {
   public static final String[] mealNames;
   public static final String[] nutrientNames;
   /**
    * Lines up with the first four nutrientNames: Cals has no unit, while Carb, Prot and Fat show
    * g; Wgt has no entry here.
    */
   public static final String[] unitNames;
   private static MIDlet midlet;
   private static Display display;
   private static Navigator navigator;
   private static Config config;
   private static DataStore userFoods;
   private static DayStore dayStore;
   private static MenuStore menuStore;
   private static UsageCounter favorites;
   private static CategoryStore categories;
   private static Font smallFont;
   private static Font largeFont;
   private static Object clipboard;
   /**
    * Set only together with clipboard, by setClipboard; init resets it to 0 without clearing the
    * object.
    */
   private static int clipboardKind;
   /**
    * Stays 0 until setCurrentDay is called.
    */
   private static int currentDay;

   public static final void init(MIDlet midletInstance) {
      midlet = midletInstance;
      navigator = new Navigator(midlet);
      display = Display.getDisplay(midlet);
      smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
      clipboardKind = 0;
   }

   public static final Font smallFont() {
      return smallFont;
   }

   public static final Font largeFont() {
      return largeFont;
   }

   public static final CategoryStore categories() {
      if(categories == null) {
         // This is a resource path; the store is not loaded here, and each of its queries reads
         // the resource again.
         categories = new CategoryStore("/Categories.db");
      }

      return categories;
   }

   public static final Config config() {
      if(config == null) {
         config = new Config("Config.db");
         config.open();
      }

      return config;
   }

   public static final DayStore dayStore() {
      if(dayStore == null) {
         dayStore = new DayStore("DayDb", "DayTotalsDb");
      }

      return dayStore;
   }

   public static final MenuStore menuStore() {
      if(menuStore == null) {
         menuStore = new MenuStore("MenuDb");
      }

      return menuStore;
   }

   public static final Navigator navigator() {
      return navigator;
   }

   public static final UsageCounter favorites() {
      if(favorites == null) {
         favorites = new UsageCounter("FavoritesDb");
         favorites.load();
      }

      return favorites;
   }

   public static final DataStore userFoods() {
      if(userFoods == null) {
         userFoods = new DataStore("/data.db", "UserFoodsDb");
         // Loaded once on creation; saveAll writes it back only when its dirty flag is set.
         userFoods.load();
      }

      return userFoods;
   }

   public static final void quit() {
      saveAll();
      // Ends the MIDlet, so saving must happen before this call.
      midlet.notifyDestroyed();
   }

   public static final void saveAll() {
      // Pausing comes first; dayStore, menuStore and categories are not written here.
      navigator.pauseAll();
      if(userFoods != null && userFoods.dirty) {
         userFoods.save();
      }

      if(favorites != null) {
         favorites.save();
      }

      if(config != null) {
         config.save();
      }

   }

   public static final Display display() {
      return display;
   }

   public static final Object clipboard() {
      return clipboard;
   }

   public static final int clipboardKind() {
      return clipboardKind;
   }

   public static final void setClipboard(int kind, Object items) {
      clipboardKind = kind;
      clipboard = items;
   }

   public static final int currentDay() {
      return currentDay;
   }

   public static final void setCurrentDay(int dateKey) {
      currentDay = dateKey;
   }

   static {
      mealNames = new String[]{"Breakfast", "Lunch", "Dinner", "Snacks"};
      nutrientNames = new String[]{"Cals", "Carb", "Prot", "Fat", "Wgt"};
      unitNames = new String[]{"", "g", "g", "g"};
   }
}

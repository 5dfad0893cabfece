package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test harness: starts the MIDlet in MicroEmulator as its Headless start does and drives it as a
 * user would, through commands, keys and fields of the screen that is current.
 */
public final class Phone {

    /** Starts com.mellafen.Main on a fresh in-memory record store. */
    public static void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        if (running()) onEventThread(new Runnable() { public void run() { App.quit(); } });
        clearApp();
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "com.mellafen.Main"});
        waitForScreen();
    }

    /** Starts the MIDlet and takes Trial on its About screen, which opens the main menu. */
    public static void trial() throws Exception {
        start();
        command("Trial");
    }

    /** In the day editor, opens Add Food on the meal header at row and adds a food of a category. */
    public static void addFood(int row, String category, String food, String quantity) throws Exception {
        pick(row);
        choose("Category Search");
        choose(category);
        choose(food);
        type("Quantity", quantity);
        command("OK");
    }

    /** The day that the current day editor holds. */
    public static FoodDiary day() throws Exception {
        return (FoodDiary) field(current(), "day");
    }

    /** How many days the day index holds. */
    public static int days() {
        return App.dayStore().buffer.length / 33;
    }

    /** The day index entry at position index, oldest first. */
    public static DayTotals entry(int index) {
        DayTotals totals = new DayTotals();
        totals.readFrom(App.dayStore().buffer.data, index * 33);
        return totals;
    }

    /** Quits as Exit does, then starts the MIDlet again over the same record store. */
    public static void restart() throws Exception {
        onEventThread(new Runnable() { public void run() { App.quit(); } });
        clearApp();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitForScreen();
    }

    /** A new process starts with none of App's static state. */
    private static void clearApp() throws Exception {
        for (Field f : App.class.getDeclaredFields()) {
            int m = f.getModifiers();
            if (Modifier.isStatic(m) && !Modifier.isFinal(m)) {
                f.setAccessible(true);
                f.set(null, f.getType() == int.class ? (Object) Integer.valueOf(0) : null);
            }
        }
    }

    private static void waitForScreen() throws Exception {
        for (int i = 0; i < 200 && (App.display() == null || App.display().getCurrent() == null); i++)
            Thread.sleep(20);
        settle();
    }

    /** Whether the MIDlet is the one the emulator runs (it is not once it has quit). */
    public static boolean running() {
        return MIDletBridge.getCurrentMIDlet() instanceof com.mellafen.Main;
    }

    public static Displayable current() {
        return App.display().getCurrent();
    }

    /** Runs r on the emulator's event thread and waits for it and the events it queued. */
    public static void onEventThread(final Runnable r) throws Exception {
        final Throwable[] error = new Throwable[1];
        final Object done = new Object();
        final boolean[] finished = new boolean[1];
        App.display().callSerially(new Runnable() {
            public void run() {
                try { r.run(); } catch (Throwable t) { error[0] = t; }
                synchronized (done) { finished[0] = true; done.notifyAll(); }
            }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + 10000;
            while (!finished[0] && System.currentTimeMillis() < end) done.wait(100);
        }
        if (!finished[0]) throw new AssertionError("the event thread did not answer");
        if (error[0] instanceof Exception) throw (Exception) error[0];
        if (error[0] != null) throw new RuntimeException(error[0]);
    }

    /** Waits for queued events and for a task on the task runner to finish. */
    public static void settle() throws Exception {
        if (!running()) return;
        for (int i = 0; i < 500; i++) {
            onEventThread(new Runnable() { public void run() { } });
            Displayable d = current();
            if (d == null || d.getTitle() == null || !d.getTitle().endsWith("...")) break;
            Thread.sleep(20);
        }
        onEventThread(new Runnable() { public void run() { } });
    }

    public static List<String> commands() throws Exception {
        List<String> labels = new ArrayList<String>();
        for (Object c : commandsOf(current())) labels.add(((Command) c).getLabel());
        return labels;
    }

    private static Vector commandsOf(Displayable d) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector) m.invoke(d);
    }

    /** Chooses the command with this label on the current screen, as from the phone's menu. */
    public static void command(String label) throws Exception {
        final Displayable d = current();
        Command found = null;
        for (Object c : commandsOf(d))
            if (((Command) c).getLabel().equals(label)) found = (Command) c;
        if (found == null && d instanceof Alert && label.equals("Done")) found = Alert.DISMISS_COMMAND;
        if (found == null) throw new AssertionError("no command '" + label + "' on " + d + ": " + commands());
        final Command cmd = found;
        onEventThread(new Runnable() {
            public void run() { MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(cmd, d); }
        });
        settle();
    }

    /** Presses and releases a key on the current canvas. */
    public static void key(final int keyCode) throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
                MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
            }
        });
        settle();
    }

    public static void gameKey(int action) throws Exception {
        key(((Canvas) current()).getKeyCode(action));
    }

    /** Moves the cursor of the current table or list to row, with the Up and Down keys. */
    public static void moveTo(int row) throws Exception {
        TableView table = (TableView) ((BaseCanvas) current()).keyHandler;
        for (int i = 0; i < 300 && table.selectedIndex != row; i++)
            gameKey(table.selectedIndex < row ? Canvas.DOWN : Canvas.UP);
        if (table.selectedIndex != row) throw new AssertionError("cannot reach row " + row);
    }

    /** Moves to row and presses Fire on it. */
    public static void pick(int row) throws Exception {
        moveTo(row);
        gameKey(Canvas.FIRE);
    }

    /** Picks the entry of the current list whose text is this. */
    public static void choose(String text) throws Exception {
        ListScreen list = (ListScreen) current();
        int rows = ((TableView) list.keyHandler).rowCount;
        for (int i = 0; i < rows; i++) {
            if (list.getItem(i).toString().equals(text)) {
                pick(i);
                return;
            }
        }
        throw new AssertionError("no entry '" + text + "' in " + listItems());
    }

    public static List<String> listItems() {
        ListScreen list = (ListScreen) current();
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < ((TableView) list.keyHandler).rowCount; i++) items.add(list.getItem(i).toString());
        return items;
    }

    /** The Item of the current form whose label is this, or else starts with this. */
    public static Item item(String label) {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++)
            if (label.equals(form.get(i).getLabel())) return form.get(i);
        for (int i = 0; i < form.size(); i++) {
            String l = form.get(i).getLabel();
            if (l != null && l.startsWith(label)) return form.get(i);
        }
        throw new AssertionError("no item '" + label + "' on " + form.getTitle());
    }

    /** The date field of the current form (MicroEmulator keeps a DateField's label apart). */
    public static javax.microedition.lcdui.DateField dateField() {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++)
            if (form.get(i) instanceof javax.microedition.lcdui.DateField)
                return (javax.microedition.lcdui.DateField) form.get(i);
        throw new AssertionError("no date field on " + form.getTitle());
    }

    /** Types text into a field, replacing what it held, as the phone reports an edit. */
    public static void type(final Item field, final String text) throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                ((TextField) field).setString(text);
                field.notifyStateChanged();
            }
        });
        settle();
    }

    public static void type(String label, String text) throws Exception {
        type(item(label), text);
    }

    /** Types into the text box that is the current screen. */
    public static void typeInBox(String text) throws Exception {
        ((TextBox) current()).setString(text);
    }

    /** Sets one entry of a choice and reports the edit, as the phone does. */
    public static void select(final Item choice, final int index, final boolean on) throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                ((javax.microedition.lcdui.ChoiceGroup) choice).setSelectedIndex(index, on);
                choice.notifyStateChanged();
            }
        });
        settle();
    }

    /** Fires the default command of the item of the current form whose label starts with this. */
    public static void itemCommand(String label) throws Exception {
        final Item item = item(label);
        final Command cmd = (Command) field(item, "defaultCommand");
        final javax.microedition.lcdui.ItemCommandListener listener =
            (javax.microedition.lcdui.ItemCommandListener) field(item, "commandListener");
        onEventThread(new Runnable() {
            public void run() { listener.commandAction(cmd, item); }
        });
        settle();
    }

    public static String text(String label) {
        return ((TextField) item(label)).getString();
    }

    /** The strings the current canvas draws when it is painted. */
    public static List<String> screenText() throws Exception {
        final Canvas canvas = (Canvas) current();
        final TextGraphics g = new TextGraphics(canvas.getWidth(), canvas.getHeight());
        onEventThread(new Runnable() {
            public void run() {
                try {
                    Method paint = canvas.getClass().getMethod("paint", Graphics.class);
                    paint.invoke(canvas, g);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return g.texts;
    }

    public static Object field(Object owner, String name) throws Exception {
        for (Class c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Draws on an off-screen image and keeps every string drawn. */
    static final class TextGraphics extends Graphics {
        final Graphics g;
        final List<String> texts = new ArrayList<String>();

        TextGraphics(int w, int h) {
            g = Image.createImage(w, h).getGraphics();
        }

        public void drawString(String s, int x, int y, int a) { texts.add(s); g.drawString(s, x, y, a); }
        public void clipRect(int x, int y, int w, int h) { g.clipRect(x, y, w, h); }
        public void setClip(int x, int y, int w, int h) { g.setClip(x, y, w, h); }
        public int getClipX() { return g.getClipX(); }
        public int getClipY() { return g.getClipY(); }
        public int getClipWidth() { return g.getClipWidth(); }
        public int getClipHeight() { return g.getClipHeight(); }
        public void setColor(int c) { g.setColor(c); }
        public int getColor() { return g.getColor(); }
        public void setFont(Font f) { g.setFont(f); }
        public Font getFont() { return g.getFont(); }
        public void drawLine(int a, int b, int c, int d) { g.drawLine(a, b, c, d); }
        public void drawRect(int a, int b, int c, int d) { g.drawRect(a, b, c, d); }
        public void fillRect(int a, int b, int c, int d) { g.fillRect(a, b, c, d); }
        public void drawImage(Image i, int x, int y, int a) { g.drawImage(i, x, y, a); }
    }
}

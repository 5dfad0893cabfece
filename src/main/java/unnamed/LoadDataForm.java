/*
 * Generates random diary days. The constructor scans the bundled /data.db resource through
 * handleChunk and keeps a random tenth of its records as food samples. OK then builds one
 * FoodDiary per day, walking back from the chosen date, fills it with random food lines drawn from
 * those samples, and saves each day through App.dayStore.
 */
package unnamed;

import java.io.IOException;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class LoadDataForm extends Form implements CommandListener, RecordCallback {
   /**
    * Seeded from the clock, so both the sampled records and the generated days differ on each run.
    */
   private Random random = new Random(System.currentTimeMillis());
   private DateField toDate;
   private TextField daysField;
   private TextField linesField;
   /**
    * Holds the sampled ItemRecords. Any generated line needs at least one, since with none the
    * modulo by entries.size() throws ArithmeticException.
    */
   private Vector entries;

   public LoadDataForm() {
      super("Load Data");
      this.entries = new Vector();

      try {
         Utils.readResource("/data.db", this);
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.toDate = new DateField("To Date", DateField.DATE);
      this.daysField = new TextField("Days", "", 5, TextField.NUMERIC);
      this.linesField = new TextField("Lines", "", 5, TextField.NUMERIC);
      this.append(this.toDate);
      this.append(this.daysField);
      this.append(this.linesField);
      Date now = new Date();
      this.toDate.setDate(now);
      this.daysField.setString("10");
      this.linesField.setString("16");
      this.addCommand(new Command("OK", Command.OK, 0));
      this.addCommand(new Command("Back", Command.BACK, 99));
      this.setCommandListener(this);
   }

   public final void commandAction(Command command, Displayable displayable) {
      // Any command other than OK, such as Back, leaves without generating data.
      if(command.getCommandType() == Command.OK) {
         Date date = this.toDate.getDate();
         int days = Utils.parseIntOrZero(this.daysField.getString());
         int lines = Utils.parseIntOrZero(this.linesField.getString());
         // Milliseconds of the chosen date, moved back one day of 86400000 ms after each saved
         // day.
         long time = date.getTime();

         // generate random diary days, going backwards one day at a time
         for(int day = 0; day < days; ++day) {
            int key = Utils.dateToKey(new Date(time));
            FoodDiary diary = new FoodDiary();
            diary.timestamp = key;
            // Random weight from 0 to 14999, the remainder after dividing by 15000.
            diary.setWeight(Math.abs(this.random.nextInt()) % 15000);
            Vector foodLines = diary.foodLines;
            // Gives between lines/2 and lines/2 + lines - 1 entries, e.g. 8 to 23 for the default
            // 16. Lines 0, or an empty field, gives days with no entries.
            int lineCount = lines == 0 ? 0 : lines / 2 + Math.abs(this.random.nextInt()) % lines;
            int meal = 0;
            int mealCount = App.mealNames.length;

            for(int line = 0; line < lineCount; ++line) {
               LogEntry entry = new LogEntry();
               entry.meal = meal;
               entry.unit = "g";
               // Random amount from 0 to 9999 in the g unit set above.
               entry.amount = Math.abs(this.random.nextInt()) % 10000;
               int index = Math.abs(this.random.nextInt()) % this.entries.size();
               ItemRecord item = (ItemRecord)this.entries.elementAt(index);
               entry.id = item.recordId;
               entry.name = item.name;
               item.convertValues(entry.values, entry.amount, entry.unit);
               foodLines.addElement(entry);
               // Meals only move forward, with a one-in-four chance after each line, and stop at
               // the last meal name, so lines come in meal order.
               if(meal < mealCount - 1 && Math.abs(this.random.nextInt()) % 4 == 0) {
                  ++meal;
               }
            }

            // Totals are recomputed from the lines before the day is stored.
            diary.recalcTotals();
            // The first failed save ends the whole run; days already saved stay.
            if(!App.dayStore().saveRecord(diary)) {
               break;
            }

            time -= 86400000L;
         }
      }

      App.navigator().pop();
   }

   /**
    * Called once per record of the resource. Returning false keeps the scan going to the end.
    */
   public final boolean handleChunk(int index, int offset, int length, byte[] data) {
      // keep roughly one record in ten as a sample
      if(Math.abs(this.random.nextInt()) % 10 == 0) {
         ByteStream.position = 0;
         ByteStream.buffer = data;
         ItemRecord item = new ItemRecord();
         item.readFrom(data, 0);
         this.entries.addElement(item);
      }

      return false;
   }
}

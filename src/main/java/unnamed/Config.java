/*
 * Holds user settings and keeps them as a single record in an RMS store. reset supplies defaults,
 * open replaces them with the stored record when the store holds exactly one, and save overwrites
 * that record or adds it. readFrom and writeTo must visit the fields in the same order, since both
 * walk the shared static ByteStream position. dayCount is never stored; open recomputes it from
 * installDay.
 */
package unnamed;

import java.util.Date;

import javax.microedition.rms.RecordStore;

public final class Config implements ByteRecord {
   public int barNutrient;
   public String weightUnit;
   public String foodUnit;
   public boolean showStatusBar;
   public int[] goals;
   public boolean useSmallFont;
   public boolean[] chartSeries;
   public int chartDays;
   public boolean remember;
   public String label;
   /**
    * Date key of the first run: reset sets it to today, and open replaces it with the stored
    * value.
    */
   private int installDay;
   /**
    * One more than Utils.daysBetween from installDay to today, so the install day itself counts as
    * day 1.
    */
   public int dayCount;
   public int keepTotalsDays;
   public int deleteDays;
   private String storeName;

   public Config(String storeName) {
      this.storeName = storeName;
      this.reset();
   }

   public final void reset() {
      this.barNutrient = 0;
      this.weightUnit = "kg";
      this.foodUnit = "g";
      this.showStatusBar = true;
      this.useSmallFont = false;
      this.chartSeries = new boolean[5];
      this.chartSeries[0] = true;
      this.chartDays = 10;
      this.label = "";
      this.keepTotalsDays = 999;
      this.deleteDays = 999;
      this.dayCount = 1;
      this.installDay = Utils.dateToKey(new Date());
      this.goals = new int[4];
   }

   public final void open() {
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore(this.storeName, true, 1, true);
         // Any other record count keeps the reset defaults. A read that fails partway keeps the
         // fields already read and defaults for the rest.
         if(store.getNumRecords() == 1) {
            this.readFrom(store.getRecord(1), 0);
         }
      } catch (Exception e) {
         ;
      } finally {
         Utils.closeQuietly(store);
      }

      // Runs even when reading failed, counting from whichever installDay is set.
      this.dayCount = Utils.daysBetween(this.installDay, Utils.dateToKey(new Date())) + 1;
   }

   public final void save() {
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore(this.storeName, true, 1, true);
         byte[] data = new byte[this.sizeBytes()];
         this.writeTo(data, 0);
         // The single record is expected under record id 1, the first id a new RMS store hands
         // out.
         if(store.getNumRecords() == 1) {
            store.setRecord(1, data, 0, data.length);
         } else {
            store.addRecord(data, 0, data.length);
         }
      } catch (Exception e) {
         ;
      } finally {
         Utils.closeQuietly(store);
      }

   }

   public final void readFrom(byte[] data, int offset) {
      ByteStream.buffer = data;
      ByteStream.position = offset;
      // The leading int, which writeTo writes as 100, is skipped and not checked.
      ByteStream.readInt();
      this.barNutrient = ByteStream.readInt();
      this.weightUnit = ByteStream.readString();
      this.foodUnit = ByteStream.readString();
      this.showStatusBar = ByteStream.readBoolean();
      this.useSmallFont = ByteStream.readBoolean();
      this.remember = ByteStream.readBoolean();
      this.label = ByteStream.readString();
      this.installDay = ByteStream.readInt();
      this.keepTotalsDays = ByteStream.readInt();
      this.deleteDays = ByteStream.readInt();
      this.chartDays = ByteStream.readInt();

      // chartSeries and goals are read with the same counts writeTo uses: five flags from reset's
      // array and four goals.
      for(int i = 0; i < this.chartSeries.length; ++i) {
         this.chartSeries[i] = ByteStream.readBoolean();
      }

      for(int i = 0; i < 4; ++i) {
         this.goals[i] = ByteStream.readInt();
      }

   }

   public final void writeTo(byte[] data, int offset) {
      ByteStream.buffer = data;
      ByteStream.position = offset;
      ByteStream.writeInt(100);
      ByteStream.writeInt(this.barNutrient);
      ByteStream.writeString(this.weightUnit);
      ByteStream.writeString(this.foodUnit);
      ByteStream.writeBoolean(this.showStatusBar);
      ByteStream.writeBoolean(this.useSmallFont);
      ByteStream.writeBoolean(this.remember);
      ByteStream.writeString(this.label);
      ByteStream.writeInt(this.installDay);
      ByteStream.writeInt(this.keepTotalsDays);
      ByteStream.writeInt(this.deleteDays);
      ByteStream.writeInt(this.chartDays);

      for(int i = 0; i < this.chartSeries.length; ++i) {
         ByteStream.writeBoolean(this.chartSeries[i]);
      }

      for(int i = 0; i < 4; ++i) {
         ByteStream.writeInt(this.goals[i]);
      }

   }

   /**
    * Buffer size for writeTo: fixed parts plus one byte per character of the three strings. A
    * field added to writeTo needs a matching term here.
    */
   public final int sizeBytes() {
      return 10 + this.weightUnit.length() + 2 + this.foodUnit.length() + 3 + 2 + this.label.length() + 4 + 4 + 4 + 4 + 5 + 16;
   }
}

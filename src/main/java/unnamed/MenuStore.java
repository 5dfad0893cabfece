/*
 * Keeps meal templates in the RMS store inherited from PersistentStore, one Meal per record.
 * findById and removeById set filterId and then run an enumeration that uses this object as its
 * RecordFilter; its matches method compares the first int of each record with that id. nextId
 * finds the largest stored id once and counts up from it. compact reads every record, deletes and
 * recreates the store, and adds the records back.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;

public final class MenuStore extends PersistentStore implements RecordFilter {
   /**
    * matches reads this during an enumeration; it is set right before each filtered one.
    */
   private int filterId;
   /**
    * -1 means not yet computed. After the first nextId it only grows, counting ids handed out even
    * if they were never stored.
    */
   private int lastId = -1;

   public MenuStore(String name) {
      super(name);
   }

   public final void compact() {
      try {
         Vector records = new Vector();

         try {
            // Records are copied as raw bytes, and the recreated store gives them new record ids.
            RecordEnumeration enumeration = super.store.enumerateRecords(null, null, false);

            while(enumeration.hasNextElement()) {
               records.addElement(enumeration.nextRecord());
            }
         } catch (Exception e) {
            // If enumeration fails partway, the store is left as it is, so no record is lost.
            e.printStackTrace();
            throw e;
         }

         // recreate the store so the records are written again without gaps
         super.store.closeRecordStore();
         RecordStore.deleteRecordStore(super.name);
         super.store = RecordStore.openRecordStore(super.name, true, 1, true);

         for(int i = 0; i < records.size(); ++i) {
            byte[] data = (byte[])records.elementAt(i);
            super.store.addRecord(data, 0, data.length);
         }
      } catch (Exception e) {
         // The failure reaches the caller, so a task that runs compact ends as failed.
         throw new RuntimeException(e.toString());
      }

   }

   public final int nextId() {
      if(this.lastId == -1) {
         // Every record is read as a NamedValue and its code compared. Example: codes 3 and 7 give
         // 8, then 9; an empty store gives 0.
         Vector values = this.loadAll();

         for(int i = 0; i < values.size(); ++i) {
            NamedValue value = (NamedValue)values.elementAt(i);
            if(value.code > this.lastId) {
               this.lastId = value.code;
            }
         }
      }

      return ++this.lastId;
   }

   public final Meal findById(int id) {
      Meal meal = null;

      try {
         this.filterId = id;
         RecordEnumeration enumeration = super.store.enumerateRecords(this, null, false);
         // Only the first matching record is read; null means no match or a failed read.
         if(enumeration.hasNextElement()) {
            meal = new Meal();
            meal.readFrom(enumeration.nextRecord(), 0);
         } else {
            meal = null;
         }
         enumeration.destroy();
      } catch (Exception e) {
         ;
      }

      return meal;
   }

   /**
    * Errors are swallowed, so a failed read returns the values read so far.
    */
   public final Vector loadAll() {
      Vector values = new Vector();

      try {
         RecordEnumeration enumeration = super.store.enumerateRecords(null, null, false);

         while(enumeration.hasNextElement()) {
            NamedValue value = new NamedValue();
            value.readFrom(enumeration.nextRecord(), 0);
            values.addElement(value);
         }
         enumeration.destroy();
      } catch (Exception e) {
         ;
      }

      return values;
   }

   /**
    * meal.id is stored as it stands; nothing here assigns it. Failures are swallowed.
    */
   public final void add(Meal meal) {
      try {
         byte[] data = new byte[meal.sizeBytes()];
         meal.writeTo(data, 0);
         super.store.addRecord(data, 0, data.length);
      } catch (Exception e) {
         ;
      }

   }

   public final void removeById(int id) {
      try {
         this.filterId = id;
         RecordEnumeration enumeration = super.store.enumerateRecords(this, null, false);
         // Only the first record with this id is deleted.
         if(enumeration.hasNextElement()) {
            int recordId = enumeration.nextRecordId();
            super.store.deleteRecord(recordId);
         }
         enumeration.destroy();
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Points the shared static ByteStream at this record's bytes.
    */
   public final boolean matches(byte[] data) {
      boolean match = false;
      ByteStream.buffer = data;
      ByteStream.position = 0;
      if(ByteStream.readInt() == this.filterId) {
         match = true;
      }

      return match;
   }
}

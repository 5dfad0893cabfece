/*
 * Serializes a meal as its id, its name, a line count and then each LogEntry back to back. Every
 * entry reads or writes from the ByteStream.position the previous step left behind. So readFrom
 * and writeTo must keep the same field order, and sizeBytes must cover everything writeTo
 * produces.
 */
package unnamed;

import java.util.Vector;

/**
 * A stored meal template: an id, a name and its food lines.
 */
public final class Meal implements ByteRecord {
   public int id;
   public String name;
   public Vector items;

   public Meal() {
      this.name = "";
      this.items = new Vector();
   }

   /**
    * Lines are appended to items, so reading into a Meal that already holds lines keeps the old
    * ones as well.
    */
   public final void readFrom(byte[] data, int offset) {
      ByteStream.buffer = data;
      ByteStream.position = offset;
      this.id = ByteStream.readInt();
      this.name = ByteStream.readString();
      int count = ByteStream.readInt();

      for(int i = 0; i < count; ++i) {
         LogEntry entry = new LogEntry();
         entry.readFrom(data, ByteStream.position);
         this.items.addElement(entry);
      }

   }

   public final void writeTo(byte[] data, int offset) {
      ByteStream.buffer = data;
      ByteStream.position = offset;
      int count = this.items.size();
      ByteStream.writeInt(this.id);
      ByteStream.writeString(this.name);
      ByteStream.writeInt(count);

      for(int i = 0; i < count; ++i) {
         ((LogEntry)this.items.elementAt(i)).writeTo(data, ByteStream.position);
      }

   }

   public final int sizeBytes() {
      int size = 10 + this.name.length();
      int count = this.items.size();

      for(int i = 0; i < count; ++i) {
         // Each line adds its own recordSize to the fixed header part.
         size += ((LogEntry)this.items.elementAt(i)).recordSize();
      }

      return size;
   }

   /**
    * Gives one header line of id and name, then each line's toString on its own line.
    */
   public final String toString() {
      String header = this.id + " " + this.name;
      String result = header + "\nFoodLines: ";
      int count = this.items.size();

      for(int i = 0; i < count; ++i) {
         LogEntry entry = (LogEntry)this.items.elementAt(i);
         result = result + "\n" + entry.toString();
      }

      return result;
   }
}

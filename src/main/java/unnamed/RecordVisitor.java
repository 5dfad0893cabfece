/*
 * A reusable RecordCallback for scans of a record resource: a start method sets mode and its
 * state, and handleChunk then routes each record to the matching handler. Some modes gather
 * matches into results, some keep a running value in target or text, and three stop the scan at
 * the first hit by returning true. The consumer is one ByteRecord object that is filled again for
 * every record, so gathered results hold Copyable copies of it. Every handler parses through the
 * shared static ByteStream, reading from index 0 of data.
 */
package unnamed;

import java.util.Vector;

public final class RecordVisitor implements RecordCallback {
   /**
    * Takes values 0 to 8. Any other value makes handleChunk ignore the record and keep scanning.
    */
   private int mode;
   private int count;
   private int[] ids;
   private byte[] pattern;
   private short patternLength;
   public boolean matched;
   private StringBuffer text;
   /**
    * An input id for modes 2 and 6, and an output for mode 4 (the matched record's id) and mode 8
    * (the largest id).
    */
   public int target;
   public int foundOffset;
   public int foundLength;
   private int key;
   public Vector results;
   private ByteRecord consumer;

   /**
    * The consumer must also implement Copyable, or collectAll throws ClassCastException.
    */
   public final void startCollect(ByteRecord consumer) {
      this.mode = 0;
      this.consumer = consumer;
      this.results = new Vector();
   }

   /**
    * Any id of -1 or more replaces target; with no records it stays -1.
    */
   public final void startMaxId() {
      this.target = -1;
      this.mode = 8;
   }

   public final void startText(ByteRecord consumer) {
      this.mode = 5;
      this.consumer = consumer;
      this.text = new StringBuffer();
   }

   /**
    * Slots are pre-filled with null, one per id, so results follow the order of ids, not the order
    * of the file.
    */
   public final void startIdList(int[] ids, ByteRecord consumer) {
      this.mode = 3;
      this.ids = ids;
      this.results = new Vector();
      this.consumer = consumer;
      this.results.setSize(ids.length);
   }

   public final void startById(int target, ByteRecord consumer) {
      this.mode = 2;
      this.target = target;
      this.consumer = consumer;
   }

   public final void startByKey(int key, ByteRecord consumer) {
      this.mode = 7;
      this.key = key;
      this.results = new Vector();
      this.consumer = consumer;
   }

   public final void startPattern(String pattern) {
      this.mode = 4;
      // Encoded as ByteStream.writeString stores names: one byte a character after the length.
      this.pattern = new byte[pattern.length() + 2];
      ByteStream.buffer = this.pattern;
      ByteStream.position = 0;
      ByteStream.writeString(pattern);
      this.patternLength = (short)pattern.length();
      this.matched = false;
   }

   public final void startCompare(int target) {
      this.mode = 6;
      this.target = target;
      this.foundOffset = -1;
      this.foundLength = 0;
   }

   public final boolean handleChunk(int index, int offset, int length, byte[] data) {
      boolean done = false;
      switch(this.mode) {
      case 0:
         done = this.collectAll(offset, length, data);
         break;
      case 1:
         done = this.countRecords(offset, length, data);
         break;
      case 2:
         done = this.matchId(offset, length, data);
         break;
      case 3:
         done = this.matchIdList(offset, length, data);
         break;
      case 4:
         done = this.matchPattern(offset, length, data);
         break;
      case 5:
         done = this.appendText(offset, length, data);
         break;
      case 6:
         done = this.findTarget(offset, length, data);
         break;
      case 7:
         done = this.matchKey(offset, length, data);
         break;
      case 8:
         done = this.maxId(offset, length, data);
         break;
      default:
         break;
      }

      return done;
   }

   public final boolean collectAll(int offset, int length, byte[] data) {
      // Every record is kept as a copy, since the next record overwrites the consumer.
      this.consumer.readFrom(data, 0);
      this.results.addElement(((Copyable)this.consumer).copy());
      return false;
   }

   public final boolean countRecords(int offset, int length, byte[] data) {
      ++this.count;
      return false;
   }

   public final boolean matchId(int offset, int length, byte[] data) {
      ByteStream.position = 0;
      ByteStream.buffer = data;
      if(ByteStream.readInt() == this.target) {
         this.consumer.readFrom(data, 0);
         return true;
      } else {
         return false;
      }
   }

   public final boolean maxId(int offset, int length, byte[] data) {
      ByteStream.position = 0;
      ByteStream.buffer = data;
      int id = ByteStream.readInt();
      // Example: ids 4, 9 and 2 leave target at 9.
      if(id >= this.target) {
         this.target = id;
      }

      return false;
   }

   public final boolean matchIdList(int offset, int length, byte[] data) {
      boolean found = false;
      int count = this.ids.length;
      ByteStream.position = 0;
      ByteStream.buffer = data;
      int id = ByteStream.readInt();

      int index;
      // If the id is not in the list, index ends at count and found stays false.
      for(index = 0; index < count; ++index) {
         if(id == this.ids[index]) {
            found = true;
            break;
         }
      }

      // only the first record found for each id is kept
      if(found && this.results.elementAt(index) == null) {
         this.consumer.readFrom(data, 0);
         this.results.setElementAt(((Copyable)this.consumer).copy(), index);
      }

      return false;
   }

   public final boolean matchPattern(int offset, int length, byte[] data) {
      // The name length is read right after the record's leading int, and pattern[i + 2] skips the
      // pattern's own length prefix. Example: "Egg" matches only a name of length 3 with the same
      // bytes, so case matters.
      ByteStream.position = 4;
      ByteStream.buffer = data;
      short nameLength = ByteStream.readShort();
      this.matched = false;
      if(nameLength == this.patternLength) {
         this.matched = true;
         int position = ByteStream.position;
         int i = 0;

         while(i < this.patternLength) {
            if(this.pattern[i + 2] != data[position]) {
               this.matched = false;
               break;
            }

            ++i;
            ++position;
         }
      }

      if(this.matched) {
         ByteStream.position = 0;
         ByteStream.buffer = data;
         // A match stores the record's id in target and stops the scan.
         this.target = ByteStream.readInt();
      }

      return this.matched;
   }

   public final boolean appendText(int offset, int length, byte[] data) {
      ByteStream.position = 4;
      ByteStream.buffer = data;
      this.consumer.readFrom(data, 0);
      // Each record adds a newline and then its text, so the result starts with a newline.
      this.text.append("\n" + this.consumer.toString());
      return false;
   }

   /**
    * Every record with the key is gathered; the scan never stops early.
    */
   public final boolean matchKey(int offset, int length, byte[] data) {
      // the key is stored 24 bytes before the end of the record
      ByteStream.position = length - 16 - 4 - 4;
      ByteStream.buffer = data;
      if(ByteStream.readInt() == this.key) {
         this.consumer.readFrom(data, 0);
         this.results.addElement(((Copyable)this.consumer).copy());
      }

      return false;
   }

   public final boolean findTarget(int offset, int length, byte[] data) {
      ByteStream.position = 0;
      ByteStream.buffer = data;
      if(ByteStream.readInt() == this.target) {
         // Keeps offset and length as the scan passed them, for the first record whose leading int
         // equals target.
         this.foundOffset = offset;
         this.foundLength = length;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Valid only after startText; otherwise text is null and this throws NullPointerException.
    */
   public final String text() {
      return this.text.toString();
   }
}

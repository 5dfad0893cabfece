/*
 * Contract for records that fill their own fields from bytes at an offset.
 */
package unnamed;

public interface ByteRecord {
   void readFrom(byte[] data, int offset);
}

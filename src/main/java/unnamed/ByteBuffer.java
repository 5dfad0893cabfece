/*
 * Growable byte array: data is the storage and length the count of bytes in use. Every write grows
 * data first when needed, so length never exceeds data.length. Bytes keep their order through
 * appends, inserts and removals, and writeShort stores the high byte first.
 */
package unnamed;

public final class ByteBuffer {

  public byte[] data;
  public int    length;
  private int growth;

  public ByteBuffer(int initialSize, int growth) {
    this.data       = new byte[initialSize];
    this.length     = 0;
    this.growth     = growth;
  }

  public void setLength(int length) {
    if (length > data.length)
      grow(length);
    this.length = length;
  }
  /**
   * Allocates len + growth bytes and copies the used part: at length 1000 with growth 1024,
   * appending 100 bytes calls grow(1100), and the capacity becomes 2124.
   */
  public void grow(int len) {
    byte[] newData = new byte[len + growth];
    System.arraycopy(data, 0, newData, 0, length);
    data = newData;
  }

  public void append(byte[] bytes, int offset, int length) {
    if (this.length + length > data.length)
      grow(this.length + length);
    System.arraycopy(bytes, offset, data, this.length, length);
    this.length += length;
  }
  /**
   * The tail from pos moves up by len before the new bytes go in, so pos must lie between 0 and
   * length.
   */
  public void insert(byte[] data, int offset, int len, int pos) {
    if (length + len > this.data.length)
      grow(length + len);
    System.arraycopy(this.data, pos, this.data, pos + len, length - pos);
    System.arraycopy(data, offset, this.data, pos, len);
    length += len;
  }
  public void insertAt(byte[] bytes, int i) {
    insert(bytes, 0, bytes.length, i);
  }
  public void appendAll(byte[] data) {
    append(data, 0, data.length);
  }

  public void writeByte(byte b) {
    if (length + 1 > data.length)
      grow(length + 1);
    data[length] = b;
    length += 1;
  }
  /**
   * Returns false and changes nothing when the range runs past length; otherwise the tail moves
   * down over the range.
   */
  public boolean remove(int offset, int len) {
    boolean success = false;
    if (offset + len <= length) {
      System.arraycopy(data, offset + len, data, offset, length - len - offset);
      success = true;
      length -= len;
    }
    return success;
  }
  public void writeShort(short v) {
    writeByte((byte)(v >>> 8));
    writeByte((byte)(v >>> 0));
  }
}

/*
 * One day's totals: a day key, a record id, a flag, a weight, a food line count and four totals.
 * They are filled from a FoodDiary, or read and written through ByteStream's shared static buffer
 * and position.
 */
package unnamed;

import java.util.Date;

public final class DayTotals implements ByteRecord {

  public int dayStamp;
  public int recordId;
  public boolean totalsOnly;
  public int[] totals;
  public int weight;
  public int foodLines;

  /**
   * Defaults to today's key, with weight and foodLines UNKNOWN and all four totals zero.
   */
  public DayTotals() {
    dayStamp = Utils.dateToKey(new Date());
    totals   = new int[4];
    weight   = ItemRecord.UNKNOWN;
    foodLines = ItemRecord.UNKNOWN;
  }

  public void copyFrom(FoodDiary foodDiary) {
    this.dayStamp = foodDiary.timestamp;
    // Exactly four totals are copied, so foodDiary.totals must hold at least four entries or
    // arraycopy throws. recordId and totalsOnly are left as they were.
    System.arraycopy(foodDiary.totals, 0, this.totals, 0, 4);
    this.weight = foodDiary.weight;
    this.foodLines = foodDiary.currentValue;
  }

  /**
   * Reads in the same order writeTo writes: dayStamp, recordId, totalsOnly, weight, foodLines,
   * then the four totals. Changing one order without the other garbles stored days. ByteStream's
   * cursor is shared, so no other read or write may run until this returns.
   */
  public void readFrom(byte[] bytes, int i) {
    ByteStream.buffer = bytes;
    ByteStream.position = i;
    this.dayStamp = ByteStream.readInt();
    recordId = ByteStream.readInt();
    totalsOnly = ByteStream.readBoolean();
    this.weight = ByteStream.readInt();
    this.foodLines = ByteStream.readInt();
    for (int indexOfTotal = 0; indexOfTotal < 4; ++indexOfTotal)
      this.totals[indexOfTotal] = ByteStream.readInt();
  }

  public void writeTo(byte[] bytes, int i) {
    ByteStream.buffer = bytes;
    ByteStream.position = i;
    ByteStream.writeInt(this.dayStamp);
    ByteStream.writeInt(recordId);
    ByteStream.writeBoolean(totalsOnly);
    ByteStream.writeInt(this.weight);
    ByteStream.writeInt(this.foodLines);
    for (int indexOfTotal = 0; indexOfTotal < 4; ++indexOfTotal)
      ByteStream.writeInt(this.totals[indexOfTotal]);
  }

  public String toString() {
    String str = String.valueOf(this.dayStamp);
    str += "\nTotals: ";
    for (int i = 0; i < this.totals.length; ++i)
      str += ", " + this.totals[i];
    str += "\nWeight: " + this.weight;
    str += "\nFoodLines: " + this.foodLines;
    return str;
  }
}

package unnamed;

/**
 * Encapsulates a nutrient log entry saved to a day record store.
 *
 */
public final class LogEntry implements ByteRecord {

    public int meal = 0;
    /**
     * A new entry starts with id -1 and an unknown amount.
     */
    public int id = -1;
    public String name = "";
    public int amount = ItemRecord.UNKNOWN;
    public String unit = App.config().foodUnit;
    public int[] values = new int[4];

    public LogEntry() {
        ItemRecord.resetValues(values);
    }

    /**
     * values is copied element by element, so the two entries never share the array.
     */
    public final void copyFrom(LogEntry other) {
        this.id = other.id;
        this.meal = other.meal;
        this.name = other.name;
        this.amount = other.amount;
        this.unit = other.unit;
        for (int i = 0; i < values.length; i++) {
            this.values[i] = other.values[i];
        }
    }

    public final void readFrom(byte[] buffer, int position) {
        // ByteStream is a shared static cursor, so no other read may run between these calls.
        ByteStream.buffer = buffer;
        ByteStream.position = position;

        // Read item info.
        meal = ByteStream.readByte();
        id = ByteStream.readInt();
        name = ByteStream.readString();
        amount = ByteStream.readInt();
        unit = ByteStream.readString();

        // Read nutrient values.
        for (int i = 0; i < values.length; i++) {
            values[i] = ByteStream.readInt();
        }
    }

    public final void writeTo(byte[] buffer, int position) {
        ByteStream.buffer = buffer;
        ByteStream.position = position;

        // Write item info.
        ByteStream.writeByte((byte)meal);
        ByteStream.writeInt(id);
        ByteStream.writeString(name);
        ByteStream.writeInt(amount);
        ByteStream.writeString(unit);

        // Write nutrient values.
        for (int i = 0; i < values.length; i++) {
            ByteStream.writeInt(values[i]);
        }
    }

    public final int recordSize() {
        // Must match writeTo: 1 byte for meal, 4 for id, a 2-byte prefix plus one byte per
        // character for name, 4 for amount, the same prefix scheme for unit, and 4 per value. For
        // example, name "Egg" and unit "g" give 1+4+5+4+3+16 = 33.
        return 1 + 4 + (2 + name.length()) + 4 + (2 + unit.length()) + (4 * values.length);
    }

    public final Object copy() {
        LogEntry entryCopy = new LogEntry();
        entryCopy.copyFrom(this);
        return entryCopy;
    }

    public final String toString() {
        String result = id + ", " + name + ", " + amount + " " + unit + " ";
        for (int i = 0; i < values.length; i++) {
            result += ", " + values[i];
        }
        
        return result;
    }
}

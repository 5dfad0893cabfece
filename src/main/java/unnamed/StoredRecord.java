package unnamed;

/** A stored record holding an id, a name and two values */

public final class StoredRecord implements ByteRecord {

	// name and values
	private String name;
	private int v1;
	private int v2;
	private int id;

	public StoredRecord() {
		id = -1;
		name = "";
		v1 = ItemRecord.UNKNOWN;
		v2 = ItemRecord.UNKNOWN;
	}

	public final void
			readFrom(byte[] record, int offset) {
		ByteStream.buffer = record;
		ByteStream.position = offset;

		// Field order must match writeTo exactly.
		id = ByteStream.readInt();
		name = ByteStream.readString();
		v1 = ByteStream.readInt();
		v2 = ByteStream.readInt();
	}

	public final void
			writeTo(byte[] record, int offset) {
		ByteStream.buffer = record;
		ByteStream.position = offset;

		ByteStream.writeInt(id);
		ByteStream.writeString(name);
		ByteStream.writeInt(v1);
		ByteStream.writeInt(v2);
	}

	/**
	 * Example: name "abc" takes 6 + 3 + 8 = 17 bytes.
	 */
	public final int recordSize() {
		// id and name length prefix, name, two values
		return 6 + name.length() + 4 + 4;
	}
}

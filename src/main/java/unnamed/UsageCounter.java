package unnamed;

import javax.microedition.rms.RecordStore;

/** Counts how many time a given id has occurred */

public final class UsageCounter
		implements ByteRecord, IndexComparator {

	// id info
	private int[] ids;

	// corresponding counts
	private int[] counts;

	// number of elements
	private int size;

	// name for the underlying store
	private String storeName;

	/** Creates a new counter */

	public UsageCounter(String storeName) {
		this.storeName = storeName;
		// Fixed capacity of 100 distinct ids, with no growth.
		ids = new int[100];
		counts = new int[100];
		size = 0;
	}

	/** Clears all stored data */

	public final void clear() {
		// Only size is reset; stale array slots past size are never read.
		size = 0;
		try {
			RecordStore.deleteRecordStore(storeName);
		}
		catch (Exception e) {
			// store may not be there
		}
	}

	/** Increment an item */

	public final void increment(int id) {
		// -1 marks an entry with no food and is never counted.
		if (id == -1) {
			return;
		}

		for (int i = 0; i < size; i++) {
			if (ids[i] == id) {
				counts[i]++;
				return;
			}
		}

		// this item was not found so create a new one
		// unless the system is full

		if (size < 100) {
			// Once 100 ids are stored, new ids are dropped silently.
			ids[size] = id;
			counts[size] = 1;
			++size;
		}
	}

	/** Decrements an item */

	public final void decrement(int id) {
		if (id == -1) {
			return;
		}

		for (int i = 0; i < size; i++) {
			if (ids[i] == id) {
				counts[i]--;
				// Counts floor at 0; the id keeps its slot.
				if (counts[i] <= 0) {
					counts[i] = 0;
				}
				return;
			}
		}
	}

	/** Returns an array of "limit" many most frequently
	 * occurring ids
	 */

	public final int[] topIds(int limit) {

		// sort ids by count; take first "limit" many of them

		int[] sorted = Utils.sortOrder(size, this);
		// sorted holds indices into ids, highest count first. With 5 ids and a limit of 20, 5 ids
		// are returned.
		int topLen = Math.min(limit, sorted.length);

		int[] topIds = new int[topLen];
		for (int i = 0; i < topLen; i++) {
			topIds[i] = ids[sorted[i]];
		}

		return topIds;
	}

	/** Reads ids and counts from disk */

	public final void load() {
		RecordStore store = null;

		try {
			store = RecordStore.openRecordStore(storeName, true,
					RecordStore.AUTHMODE_ANY, true);

			// The whole table lives in record 1 of the store.
			if (store.getNumRecords() == 1) {
				readFrom(store.getRecord(1), 0);
			}

			store.closeRecordStore();
		}
		catch (Exception e) {}
		finally {
			Utils.closeQuietly(store);
		}
	}

	/** Saves ids and counts to disk */

	public final void save() {
		RecordStore store = null;

		try {
			store = RecordStore.openRecordStore(storeName, true,
					RecordStore.AUTHMODE_ANY, true);

			byte[] record = new byte[recordSize()];
			writeTo(record, 0);

			// The existing record is overwritten, or the first one is added.
			if (store.getNumRecords() == 1) {
				store.setRecord(1, record, 0, record.length);
			}
			else {
				store.addRecord(record, 0, record.length);
			}
		}
		catch (Exception e) {}
		finally {
			Utils.closeQuietly(store);
		}
	}

	/** Reads ids and counts from a buffer */

	public final void readFrom(byte[] record, int offset) {

		// ByteStream is shared static state, so reads and writes must not interleave.
		ByteStream.buffer = record;
		ByteStream.position = offset;

		size = ByteStream.readInt();
		for (int i = 0; i < size; i++) {
			ids[i] = ByteStream.readInt();
			counts[i] = ByteStream.readInt();
		}
	}

	/** Writes ids and counts to a buffer */

	public final void writeTo(byte[] record, int offset) {

		ByteStream.buffer = record;
		ByteStream.position = offset;

		ByteStream.writeInt(size);
		for (int i = 0; i < size; i++) {
			ByteStream.writeInt(ids[i]);
			ByteStream.writeInt(counts[i]);
		}
	}

	/** Returns the required storage space for ids and counts */

	public final int recordSize() {
		// A 4-byte size plus 4+4 bytes per entry: 3 entries need 28 bytes.
		return 4 + 8 * size;
	}

	/** Compares two entries by their count. Used for
	 * sorting indices.
	 */

	public final int compare(int i, int j) {
		// Higher counts sort first; ties keep no defined order.
		if (counts[i] > counts[j]) {
			return -1;
		}
		if (counts[i] < counts[j]) {
			return 1;
		}
		return 0;
	}

}

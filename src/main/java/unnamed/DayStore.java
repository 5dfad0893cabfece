/*
 * Keeps each day's food diary as a record in the inherited store, plus an index of 33-byte entries
 * sorted by date key. The index is held in memory in buffer and on disk as record 1 of the store
 * named storeName. Each entry is laid out by DayTotals with the date key and record id as its
 * first two ints, and id -1 with totalsOnly set marks a day kept only as totals. Edits change
 * buffer and then save rewrites record 1, and every scan shares ByteStream's static buffer and
 * cursor.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class DayStore extends PersistentStore implements IndexComparator
{
	/**
	 * Name of the second record store, whose record 1 holds the serialized index.
	 */
	private String storeName;
	public ByteBuffer buffer;
	private int[] sortOffsets;
	private DayTotals header;
	private TaskRunner progress;

	public DayStore(String name, String linkedName)
	{
		super(name);
		progress = TaskRunner.getInstance();
		storeName = linkedName;
		buffer = new ByteBuffer(1024, 1024);
		header = new DayTotals();
		// The index must be loaded before old days are pruned from it.
		open();
		pruneOldDays();
	}

	/**
	 * Clears the favorites counter, then adds one per food line of each day whose key lies in the
	 * ten days up to today, both ends included. A record that cannot be read, such as a
	 * totals-only entry's id -1, is skipped after its trace is printed.
	 */
	public final void rebuildFavorites()
	{
		int startKey, endKey;
		int newKey;
		UsageCounter favorites = App.favorites();
		favorites.clear();
		endKey = Utils.dateToKey(new Date());
		startKey = Utils.addDays(endKey, -10);
		LogEntry foodEntry;
		FoodDiary day = new FoodDiary();
		// each index entry is 33 bytes, starting with the date key and the record id
		int recordCount = buffer.length / 33;
		for (int i = 0; i < recordCount; i++)
		{
			ByteStream.buffer = buffer.data;
			ByteStream.position = i * 33;
			int timestamp = ByteStream.readInt();
			int recordId = ByteStream.readInt();
			if (timestamp < startKey || timestamp > endKey)
				continue;
			try
			{
				day.readFrom(store.getRecord(recordId), 0);
				Vector lines = day.foodLines;
				for (int j = 0; j < lines.size(); j++)
				{
					foodEntry = (LogEntry) lines.elementAt(j);
					newKey = foodEntry.id;
					favorites.increment(newKey);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Renumbers live records from 1 by rewriting them into a fresh store. Entries whose record is
	 * missing get id -1 and totalsOnly set to true. Cancelling during the first pass leaves both
	 * stores untouched.
	 */
	public final void compact()
	{
		int recordCount, id;
		ByteBuffer updated;
		int recordId = 1;
		try
		{
			updated = new ByteBuffer(buffer.length, 1024);
			updated.setLength(buffer.length);
			// Edits go into this copy, so buffer stays unchanged if the first pass is cancelled or
			// fails.
			System.arraycopy(buffer.data, 0, updated.data, 0, buffer.length);
			id = 0;
			byte[] payload = null;
			Vector saved = new Vector();
			recordCount = buffer.length / 33;
			progress.setProgressMax(recordCount * 2);
			for (int i = 0; i < recordCount; i++)
			{
				if (progress.cancelled)
					return;
				progress.updateProgress(i);
				header.readFrom(buffer.data, i * 33);
				// Entries with totalsOnly false have a live record, and only those are carried over.
				if (!header.totalsOnly)
				{
					id = header.recordId;
					boolean created = false;
					try
					{
						payload = store.getRecord(id);
						created = true;
					}
					catch (Exception e)
					{
					}
					if (created)
					{
						saved.addElement(payload);
						// Ids are handed out in save order, starting at 1, which matches what the
						// freshly created store assigns as the payloads are re-added below. Live
						// ids 4 and 12 with record 9 missing become 1 and 2, and 9's entry turns
						// totals-only.
						header.recordId = recordId++;
					}
					else
					{
						header.recordId = -1;
						header.totalsOnly = true;
					}
					header.writeTo(updated.data, i * 33);
				}
			}
			if (progress.cancelled)
				return;
			progress.setProgressMax(recordCount + saved.size());
			// Both stores are deleted before the rewrite: save recreates the index store from
			// updated, and the day store is reopened as a new empty store.
			store.closeRecordStore();
			RecordStore.deleteRecordStore(name);
			RecordStore.deleteRecordStore(storeName);
			this.buffer = updated;
			save();
			store = RecordStore.openRecordStore(name, true, RecordStore.AUTHMODE_ANY, true);
			for (int i = 0; i < saved.size(); i++)
			{
				progress.updateProgress(recordCount + i);
				payload = (byte[]) saved.elementAt(i);
				store.addRecord(payload, 0, payload.length);
			}
			return;
		}
		catch (Exception e)
		{
			return;
		}
	}

	/**
	 * Days older than deleteDays lose both their record and their index entry. Days older than
	 * keepTotalsDays only lose their record, and their entry and totals are kept.
	 */
	private void pruneOldDays()
	{
		Config config = App.config();
		int limit = config.keepTotalsDays;
		int prune = config.deleteDays;
		int currentDate, archiveCutoff, discardCutoff;
		currentDate = Utils.dateToKey(new Date());
		archiveCutoff = Utils.addDays(currentDate, -limit);
		discardCutoff = Utils.addDays(currentDate, -prune);
		int archiveCount, discardCount;
		archiveCount = discardCount = 0;
		// The first pass only counts, so each array is sized exactly before the second pass fills
		// it. Date keys are gathered rather than offsets because deleteRecords removes entries and
		// shifts later ones, and purgeRecords looks its keys up afresh.
		int count = buffer.length / 33;
		ByteStream.buffer = buffer.data;
		for (int i = 0; i < count; i++)
		{
			ByteStream.position = i * 33;
			int date = ByteStream.readInt();
			// The discard test comes first, so a day is archived only when it lies between the two
			// cutoffs. With deleteDays 90 and keepTotalsDays 30, a day 100 days old is discarded
			// and one 50 days old is archived.
			if (date < discardCutoff)
			{
				discardCount++;
			}
			else if (date < archiveCutoff)
			{
				archiveCount++;
			}
		}
		int[] discardIds = new int[discardCount];
		int[] archiveIds = new int[archiveCount];
		int discardIndex = 0;
		int archiveIndex = 0;
		for (int i = 0; i < count; i++)
		{
			ByteStream.position = i * 33;
			int date = ByteStream.readInt();
			if (date < discardCutoff)
			{
				discardIds[discardIndex] = date;
				discardIndex++;
			}
			else if (date < archiveCutoff)
			{
				archiveIds[archiveIndex] = date;
				archiveIndex++;
			}
		}
		deleteRecords(discardIds);
		purgeRecords(archiveIds);
	}

	/**
	 * Loads record 1 of the index store into buffer, first adding an empty record 1 if the store
	 * has none. getRecord returns null for a record with no data, so a new store adds nothing. Any
	 * failure is ignored, and closeQuietly runs in every case.
	 */
	public final void open()
	{
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore(storeName, true, RecordStore.AUTHMODE_ANY, true);
			if (store.getNumRecords() == 0)
			{
				store.addRecord(null, 0, 0);
			}
			byte[] data = null;
			if ((data = store.getRecord(1)) != null)
				buffer.appendAll(data);
		}
		catch (Exception exception)
		{
		}
		finally
		{
			Utils.closeQuietly(store);
		}
	}

	/**
	 * Writes the first buffer.length bytes of buffer.data as record 1, creating the store and that
	 * record when absent; failures reach the caller.
	 */
	public final void save() throws RecordStoreFullException, RecordStoreNotFoundException, RecordStoreException
	{
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore(storeName, true, RecordStore.AUTHMODE_ANY, true);
			if (store.getNumRecords() == 0)
			{
				store.addRecord(null, 0, 0);
			}
			store.setRecord(1, buffer.data, 0, buffer.length);
		}
		finally
		{
			Utils.closeQuietly(store);
		}
	}

	private int findRecord(int id)
	{
		LookupResult mapping = lookupRecords(new int[] { id });
		return mapping.recordIds[0];
	}

	private LookupResult lookupRecords(int[] keys)
	{
		int recordCount = 0;
		int currentId = -1;
		int slotId = -1;
		LookupResult mapping = new LookupResult(this, keys.length);
		recordCount = buffer.length / 33;
		ByteStream.buffer = buffer.data;
		// Each entry's key is compared with every key, so the cost grows with entries times keys.
		// The record id, the entry's second int, is read only on a match, and a later matching
		// entry overwrites an earlier one.
		for (int i = 0; i < recordCount; i++)
		{
			ByteStream.position = i * 33;
			currentId = ByteStream.readInt();
			for (int j = 0; j < keys.length; j++)
			{
				if (currentId == keys[j])
				{
					slotId = ByteStream.readInt();
					mapping.recordIds[j] = slotId;
					mapping.offsets[j] = i * 33;
				}
			}
		}
		return mapping;
	}

	public final FoodDiary readRecord(int timestamp)
	{
		FoodDiary value = null;
		try
		{
			int id = findRecord(timestamp);
			if (id != -1)
			{
				byte[] data = store.getRecord(id);
				value = new FoodDiary();
				value.readFrom(data, 0);
			}
		}
		catch (Exception ex)
		{
		}
		return value;
	}

	public final boolean deleteRecords(int[] keys)
	{
		boolean success = true;
		try
		{
			int[] order;
			LookupResult lookup;
			TaskRunner.getInstance().setProgressMax(keys.length);
			int[] ids = null;
			lookup = lookupRecords(keys);
			// compare reads these offsets, so they must be stored before sortOrder runs. For
			// offsets 0, 66 and 33 the entries go 66, 33, 0, so no removal shifts an entry still
			// to come.
			this.sortOffsets = lookup.offsets;
			ids = lookup.recordIds;
			// remove index entries from the highest offset down so earlier offsets stay valid
			order = Utils.sortOrder(this.sortOffsets.length, this);
			for (int i = 0; i < this.sortOffsets.length; i++)
			{
				int idx = order[i];
				if (progress.cancelled)
					break;
				TaskRunner.getInstance().updateProgress(i);
				if (this.sortOffsets[idx] != -1)
				{
					buffer.remove(this.sortOffsets[idx], 33);
				}
				if (ids[idx] != -1)
				{
					try
					{
						store.deleteRecord(ids[idx]);
					}
					catch (Exception exception)
					{
					}
				}
			}
			save();
		}
		catch (Exception exception)
		{
			success = false;
		}
		return success;
	}

	/**
	 * Serializes the day, then adds a record when its key has no live id or overwrites the
	 * existing one, and points the index entry at it with totalsOnly false. A totals-only entry is
	 * found with id -1, so it gets a new record and is updated in place; only a missing key
	 * inserts a new entry. Any failure shows an out-of-storage alert and returns false.
	 */
	public final boolean saveRecord(FoodDiary value)
	{
		int offset, recordId;
		byte[] data;
		LookupResult lookupResult;
		boolean success = true;
		try
		{
			lookupResult = lookupRecords(new int[] { value.timestamp });
			offset = lookupResult.offsets[0];
			recordId = lookupResult.recordIds[0];
			data = new byte[value.getSerializedSize()];
			value.save(data, 0);
			if (recordId == -1)
			{
				recordId = store.addRecord(data, 0, data.length);
			}
			else
				store.setRecord(recordId, data, 0, data.length);
			header.copyFrom(value);
			header.recordId = recordId;
			header.totalsOnly = false;
			if (offset == -1)
			{
				insertIndex(value.timestamp);
			}
			else
				header.writeTo(this.buffer.data, offset);
			save();
		}
		catch (Exception exception)
		{
			App.navigator().showAlert("Error", "Out of Storage Memory", null, AlertType.ERROR);
			success = false;
		}
		return success;
	}

	/**
	 * The entry bytes come from header, which saveRecord fills before calling; dateKey only picks
	 * the position. For keys 10, 20, 30 and new key 25, the first larger key sits at offset 66 and
	 * the entry goes there, and with no larger key it is appended.
	 */
	private void insertIndex(int dateKey)
	{
		int offset;
		int timestamp;
		offset = -1;
		byte[] bytes = new byte[33];
		header.writeTo(bytes, 0);
		int recordCount = buffer.length / 33;
		ByteStream.buffer = buffer.data;
		// keep the index sorted by date key
		for (int i = 0; i < recordCount; i++)
		{
			ByteStream.position = i * 33;
			timestamp = ByteStream.readInt();
			if (timestamp > dateKey)
			{
				offset = i * 33;
				break;
			}
		}
		if (offset == -1)
			this.buffer.appendAll(bytes);
		else
			this.buffer.insertAt(bytes, offset);
	}

	/**
	 * Sets totalsOnly to true and the id to -1 on each matched entry, keeping its totals, and
	 * deletes the record.
	 */
	public final void purgeRecords(int[] keys)
	{
		try
		{
			TaskRunner.getInstance().setProgressMax(keys.length);
			int[] ids = null;
			int[] offsets = null;
			LookupResult lookup;
			lookup = lookupRecords(keys);
			offsets = lookup.offsets;
			ids = lookup.recordIds;
			DayTotals entry = new DayTotals();
			int i = 0;
			// Entries keep their size and place here, so the lookup offsets stay valid in any
			// order. Cancelling stops early but the index is still saved, and failures are
			// ignored.
			while (i < offsets.length && !progress.cancelled)
			{
				TaskRunner.getInstance().updateProgress(i);
				if (offsets[i] != -1)
				{
					entry.readFrom(this.buffer.data, offsets[i]);
					entry.totalsOnly = true;
					entry.recordId = -1;
					entry.writeTo(this.buffer.data, offsets[i]);
				}
				if (ids[i] != -1)
				{
					try
					{
						store.deleteRecord(ids[i]);
					}
					catch (Exception exception)
					{
					}
				}
				i++;
			}
			save();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Returns -1 when a's offset is the larger, so larger offsets rank first and the -1 of
	 * unmatched keys ranks last.
	 */
	public final int compare(int a, int b)
	{
		int i, j;
		i = sortOffsets[a];
		j = sortOffsets[b];
		if (i > j)
			return -1;
		if (i < j)
			return 1;
		return 0;
	}
};

/*
 * Keeps the user's item records in a ByteBuffer; load fills it from record 1 of the record store
 * named storeName, save writes it back, and dirty marks unsaved edits. Lookups run RecordVisitor
 * or RecordSearch visitors over both that buffer and the resource named indexName, through
 * Utils.readBuffer and Utils.readResource, and return the visitor's results. Each stored entry is
 * a two-byte length followed by the serialized record, and delete relies on that layout. Failures
 * are swallowed, so a failed lookup returns an empty Vector.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class DataStore {

  public static int cacheLimit = 1000;

  private String indexName;
  private String storeName;
  private ByteBuffer buffer;
  public  boolean dirty;
  /**
   * Highest id handed out so far; it stays -1 until the first insert of a new record scans the
   * buffer for it.
   */
  private int nextId;

  public DataStore(String indexName, String storeName) {
    this.indexName = indexName;
    this.storeName = storeName;
    this.buffer = new ByteBuffer(1024, 1024);
    nextId = -1;
  }
  /**
   * Appends record 1 to whatever the buffer already holds. A new store gets an empty placeholder
   * record so that record 1 exists, and getRecord returns null for that record, hence the null
   * check.
   */
  public void load() {
    RecordStore recordStore = null;
    try {
      recordStore = RecordStore.openRecordStore(this.storeName, true, 1, true);
      if (recordStore.getNumRecords() == 0)
        recordStore.addRecord(null, 0, 0);
      byte[] data = recordStore.getRecord(1);
      if (data != null)
        buffer.appendAll(data);
      dirty = false;
    } catch (Exception exception) {
    } finally {
      Utils.closeQuietly(recordStore);
    }
  }
  public void save() {
    RecordStore recordStore = null;
    try {
      recordStore = RecordStore.openRecordStore(storeName, true, 1, true);
      if (recordStore.getNumRecords() == 0)
        recordStore.addRecord(null, 0, 0);
      recordStore.setRecord(1, buffer.data, 0, buffer.length);
      // Only a write that went through clears dirty; after a failure the edits still count as
      // unsaved.
      dirty = false;
    } catch (Exception exception) {
    } finally {
      Utils.closeQuietly(recordStore);
    }
  }
  public Vector search(String text) {
    Vector results = new Vector();
    try {
      // Empty text skips the search and returns the empty Vector.
      if (text.length() > 0) {
        // search index
        RecordSearch recordSearch = new RecordSearch();
        // The pattern is first run over the buffer as bank 0, then over the resource as bank 1
        // with dedupe set.
        recordSearch.setPattern(text, 4);
        recordSearch.setBank(0);
        Utils.readBuffer(buffer, recordSearch);

        // search records
        recordSearch.setBank(1);
        recordSearch.dedupe = true;
        Utils.readResource(indexName, recordSearch);

        // search result
        int[] matchIds = recordSearch.getMatchIds();

        // load records
        RecordVisitor recordVisitor = new RecordVisitor();
        recordVisitor.startIdList(matchIds, new NamedValue());

        // load items
        Utils.readResource(indexName, recordVisitor);
        Utils.readBuffer(buffer, recordVisitor);
        results = recordVisitor.results;
      }
    } catch (Exception exception) {
    }
    return results;
  }
  public Vector loadItems(int i) {
    Vector vector = new Vector();
    try {
      RecordVisitor recordVisitor = new RecordVisitor();
      recordVisitor.startByKey(i, new NamedValue());
      Utils.readResource(indexName, recordVisitor);
      Utils.readBuffer(buffer, recordVisitor);
      vector = recordVisitor.results;
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    return vector;
  }

  /**
   * Here the buffer is read before the resource, while search and loadItems read the resource
   * first.
   */
  public Vector loadItemsFor(int[] itemIdList, ByteRecord byteRecord) {
    Vector results = new Vector();
    try {
      RecordVisitor listVisitor = new RecordVisitor();
      listVisitor.startIdList(itemIdList, byteRecord);
      Utils.readBuffer(buffer, listVisitor);
      Utils.readResource(indexName, listVisitor);
      results = listVisitor.results;
    } catch (Exception exception) {
    }
    return results;
  }

  public Vector loadAll(ByteRecord byteRecord) {
    Vector vector = new Vector();
    try {
      RecordVisitor recordVisitor = new RecordVisitor();
      recordVisitor.startCollect(byteRecord);
      Utils.readBuffer(buffer, recordVisitor);
      vector = recordVisitor.results;
    } catch (Exception exception) {
    }
    return vector;
  }
  public ItemRecord getItem(int i) {
    Vector vector = loadItemsFor(new int[] {i}, new ItemRecord());
    // An id that matches nothing leaves the Vector empty, and elementAt(0) then throws.
    return (ItemRecord)vector.elementAt(0);
  }
  /**
   * Returns true when str matches an entry whose id is not i, so a record never clashes with
   * itself. The resource is read only if the buffer had no match, and any failure gives false.
   */
  public boolean isTaken(String str, int i) {
    boolean taken = false;
    try {
      RecordVisitor visitor = new RecordVisitor();
      visitor.startPattern(str);
      Utils.readBuffer(buffer, visitor);
      if (!visitor.matched) {
        Utils.readResource(indexName, visitor);
      }
      if (visitor.matched && visitor.target != i)
        taken = true;
    } catch (Exception exception) {
    }
    return taken;
  }
  public void insert(ItemRecord itemRecord) {
    if (itemRecord.recordId == -1) {
      if (nextId == -1) {
        RecordVisitor recordVisitor = new RecordVisitor();
        recordVisitor.startMaxId();
        try {
          Utils.readBuffer(buffer, recordVisitor);
        } catch (IOException iOException) {
          iOException.printStackTrace();
        }
        nextId = recordVisitor.target;
        // New ids start above 200000: if the buffer holds no higher id, the first id given out is
        // 200001.
        if (nextId < 200000)
          nextId = 200000;
      }
      ++nextId;
      itemRecord.recordId = nextId;
    }
    itemRecord.setFlag(2, true);
    int byteSize = itemRecord.getSerializedSize();
    byte[] data = new byte[byteSize];
    itemRecord.save(data, 0);
    // The two-byte length prefix lets visitors step from entry to entry and lets delete remove the
    // prefix along with the record.
    buffer.writeShort((short)byteSize);
    buffer.append(data, 0, data.length);
    dirty = true;
  }
  public void delete(int idToDelete) {
    RecordVisitor recordVisitor = new RecordVisitor();
    recordVisitor.startCompare(idToDelete);
    try {
      Utils.readBuffer(buffer, recordVisitor);
    } catch (IOException iOException1) {
    }
    if (recordVisitor.foundOffset != -1) {
      // foundLength + 2 also removes the length prefix that insert wrote.
      buffer.remove(recordVisitor.foundOffset, recordVisitor.foundLength + 2);
      dirty = true;
    }
  }
  /**
   * The record keeps its id, because insert assigns one only when recordId is -1, but it moves to
   * the end of the buffer.
   */
  public void update(ItemRecord item) {
    delete(item.recordId);
    insert(item);
  }
  public String toString() {
    RecordVisitor recordVisitor = new RecordVisitor();
    recordVisitor.startText(new ItemRecord());
    try {
      Utils.readBuffer(buffer, recordVisitor);
    } catch (IOException iOException) {

    }
    return recordVisitor.text();
  }
}

package unnamed;

import java.util.Date;
import java.util.Vector;

/**
 * One day's food log, serialized through the shared ByteStream. The field order must match between
 * save and readFrom.
 */
public final class FoodDiary implements ByteRecord {
    
    public Vector foodLines;
    private Vector extraLines;

    public int timestamp = Utils.dateToKey( new Date() );
    /**
     * Four sums, one per entry of LogEntry.values. They are rebuilt by recalcTotals.
     */
    public int totals[] = new int[4];
    
    public int weight = ItemRecord.UNKNOWN;    
    public int currentValue = ItemRecord.UNKNOWN;
    public boolean dirty;
    
    public FoodDiary() {
        foodLines = new Vector();
        extraLines = new Vector();
    }
    
    /**
     * Lines are appended to the existing vectors, so this is meant for a fresh instance. Each
     * nested readFrom must advance the shared ByteStream.position, or the next count is read from the
     * wrong offset.
     */
    public final void readFrom(byte[] bytes, int offset) {
        ByteStream.buffer = bytes;
        ByteStream.position = offset;
        timestamp = ByteStream.readInt();
        for ( int i = 0; i < 4; i++ )
            totals[i] = ByteStream.readInt();
        weight = ByteStream.readInt();
        int size = ByteStream.readInt();
        for ( int i = 0; i < size; i++ ) {
            LogEntry line = new LogEntry();
            line.readFrom( bytes, ByteStream.position );
            foodLines.addElement( line );
        }
        size = ByteStream.readInt();
        for ( int i = 0; i < size; i++ ) {
            StoredRecord record = new StoredRecord();
            record.readFrom( bytes, ByteStream.position );
            extraLines.addElement( record );
        }
    }
    
    public final void save( byte[] buffer, int offset ) {
        ByteStream.buffer = buffer;
        ByteStream.position = offset;
        ByteStream.writeInt( timestamp );
        for ( int i = 0; i < 4; i++ )
            ByteStream.writeInt( totals[i] );
        ByteStream.writeInt( weight );
        ByteStream.writeInt( foodLines.size() );
        for ( int i = 0; i < foodLines.size(); i++ ) {
            LogEntry line = (LogEntry) foodLines.elementAt( i );
            line.writeTo( buffer, ByteStream.position );
        }

        ByteStream.writeInt( extraLines.size() );
        for ( int i = 0; i < extraLines.size(); i++ ) {
            StoredRecord record = (StoredRecord) extraLines.elementAt( i );
            record.writeTo( buffer, ByteStream.position );
        }
        
    }
    
    /**
     * 32 bytes covers the fixed ints: timestamp, four totals, the weight and two counts, at
     * 4 bytes each.
     */
    public final int getSerializedSize() {
        int k = 32;
        int size = foodLines.size();
        for ( int i = 0; i < size; i++ ) {
            LogEntry line = (LogEntry) foodLines.elementAt( i );
            k += line.recordSize();
        }
        size = extraLines.size();
        for ( int i = 0; i < size; i++ ) {
            StoredRecord record = (StoredRecord) extraLines.elementAt( i );
            k += record.recordSize();
        }
        return k;
    }
    
    public final String toString() {
        String value = super.toString() + "\nFoodLines: ";
        int size = foodLines.size();
        for ( int i = 0; i < size; i++ ) {
            LogEntry line = (LogEntry) foodLines.elementAt( i );
            value += "\n" + line.toString();
        }
        return value;
    }
    
    /**
     * UNKNOWN line values are skipped. A total stays UNKNOWN only if no line supplies that value.
     */
    public final void recalcTotals() {
        ItemRecord.resetValues( totals );
        int size = foodLines.size();
        for ( int i = 0; i < size; i++ ) {
            LogEntry line = (LogEntry) foodLines.elementAt( i );
            ItemRecord.addValues( totals, line.values );
        }
    }
    
    public final void removeFoodLine( int index ) {
        LogEntry line = (LogEntry) foodLines.elementAt( index );
        foodLines.removeElementAt( index );
        App.favorites().decrement(line.id);
    }
    
    /**
     * Inserts before the first line with a greater meal. This keeps lines sorted by meal, with
     * equal meals in insertion order.
     */
    public final void addFoodLine( LogEntry newLine ) {
        int meal = newLine.meal;
        for ( int i = 0; i < foodLines.size(); i++ ) {
            LogEntry line = (LogEntry) foodLines.elementAt( i );
            if ( line.meal > meal ) {
                foodLines.insertElementAt( newLine, i );
                App.favorites().increment(newLine.id);
                return;
            }
        }
        foodLines.addElement( newLine );
        App.favorites().increment(newLine.id);
    }
    
    /**
     * A line with an unchanged meal is swapped in place without touching favorite references.
     * Otherwise it is removed and re-added to keep the meal order.
     */
    public final void replaceFoodLine( int lineIndex, int meal, LogEntry newLine ) {
        if ( meal == newLine.meal )
            foodLines.setElementAt( newLine, lineIndex );
        else {
            removeFoodLine( lineIndex );
            addFoodLine( newLine );
        }
    }
    
    public final void setWeight( int value ) {
        weight = value;
        dirty = true;
    }
}

package unnamed;

import java.util.Date;
import java.util.Vector;

/**
 * One day's food log, serialized through the shared stream. The field order must match between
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
    
    public int targetValue = ItemRecord.UNKNOWN;    
    public int currentValue = ItemRecord.UNKNOWN;
    public boolean dirty;
    
    public FoodDiary() {
        foodLines = new Vector();
        extraLines = new Vector();
    }
    
    /**
     * Lines are appended to the existing vectors, so this is meant for a fresh instance. Each
     * nested readFrom must advance the shared stream.position, or the next count is read from the
     * wrong offset.
     */
    public final void readFrom(byte[] bytes, int offset) {
        stream.buffer = bytes;
        stream.position = offset;
        timestamp = stream.readInt();
        for ( int i = 0; i < 4; i++ )
            totals[i] = stream.readInt();
        targetValue = stream.readInt();
        int size = stream.readInt();
        for ( int i = 0; i < size; i++ ) {
            LogEntry line = new LogEntry();
            line.readFrom( bytes, stream.position );
            foodLines.addElement( line );
        }
        size = stream.readInt();
        for ( int i = 0; i < size; i++ ) {
            StoredRecord record = new StoredRecord();
            record.readFrom( bytes, stream.position );
            extraLines.addElement( record );
        }
    }
    
    public final void save( byte[] buffer, int offset ) {
        stream.buffer = buffer;
        stream.position = offset;
        stream.writeInt( timestamp );
        for ( int i = 0; i < 4; i++ )
            stream.writeInt( totals[i] );
        stream.writeInt( targetValue );
        stream.writeInt( foodLines.size() );
        for ( int i = 0; i < foodLines.size(); i++ ) {
            LogEntry line = (LogEntry) foodLines.elementAt( i );
            line.writeTo( buffer, stream.position );
        }

        stream.writeInt( extraLines.size() );
        for ( int i = 0; i < extraLines.size(); i++ ) {
            StoredRecord record = (StoredRecord) extraLines.elementAt( i );
            record.writeTo( buffer, stream.position );
        }
        
    }
    
    /**
     * 32 bytes covers the fixed ints: timestamp, four totals, the target value and two counts, at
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
        App.favorites().removeReference(line.id);
    }
    
    /**
     * Inserts before the first line with a greater kind. This keeps lines sorted by kind, with
     * equal kinds in insertion order.
     */
    public final void addFoodLine( LogEntry newLine ) {
        int kind = newLine.kind;
        for ( int i = 0; i < foodLines.size(); i++ ) {
            LogEntry line = (LogEntry) foodLines.elementAt( i );
            if ( line.kind > kind ) {
                foodLines.insertElementAt( newLine, i );
                App.favorites().addReference(newLine.id);
                return;
            }
        }
        foodLines.addElement( newLine );
        App.favorites().addReference(newLine.id);
    }
    
    /**
     * A line with an unchanged kind is swapped in place without touching favorite references.
     * Otherwise it is removed and re-added to keep the kind order.
     */
    public final void replaceFoodLine( int lineIndex, int kind, LogEntry newLine ) {
        if ( kind == newLine.kind )
            foodLines.setElementAt( newLine, lineIndex );
        else {
            removeFoodLine( lineIndex );
            addFoodLine( newLine );
        }
    }
    
    public final void setTargetValue( int value ) {
        targetValue = value;
        dirty = true;
    }
}

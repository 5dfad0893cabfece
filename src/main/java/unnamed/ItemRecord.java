/*
 * Holds one food item's name, two scales with a secondary unit, a category, private bit flags and
 * four values, and moves them through the shared ByteStream in one field order that readFrom and
 * save must keep identical. UNKNOWN marks a missing value or quantity, and the static helpers keep
 * it out of sums and scaling. convertValues turns a quantity in grams, ounces or the secondary
 * unit into a factor, then uses scaleValues to write scaled values into a caller's array.
 */
package unnamed;

/*
 * Stores parts of data structure about individual foods.
 */
public final class ItemRecord implements ByteRecord, Copyable {
    
    public int recordId = -1;
    public String name = "";
    public int secondaryScale = ItemRecord.UNKNOWN;
    public String secondaryUnit = "";
    public int primaryScale = ItemRecord.UNKNOWN;
    public int categoryId = -1;
    private int flags;
    /**
     * The constructor fills all four entries with UNKNOWN rather than zero, so unset entries stay
     * out of sums.
     */
    public int values[] = new int[4];
    
    public ItemRecord() {
        ItemRecord.resetValues( values );
    }
    
    /**
     * True when any bit of the mask is set, so a mask with several bits needs only one of them.
     */
    public final boolean hasFlag( int flag ) {
        return (flags & flag) != 0;
    }
    
    public final void setFlag( int flag, boolean value ) {
        if (value)
            flags |= flag;
        else
            flags &= ~flag;
    }
    
    /**
     * The strings are shared, since they are immutable, but the four values are copied into this
     * item's own array, so later edits to either item's values do not reach the other.
     */
    public final void copyFrom( ItemRecord source ) {
        this.recordId = source.recordId;
        this.name = source.name;
        this.secondaryScale = source.secondaryScale;
        this.secondaryUnit = source.secondaryUnit;
        this.primaryScale = source.primaryScale;
        this.categoryId = source.categoryId;
        this.flags = source.flags;
        for ( int i = 0; i < 4; i++ )
            this.values[i] = source.values[i]; 
    }
    
    /**
     * Leaves ByteStream.position just past the last value, so an enclosing reader can carry on
     * from there.
     */
    public final void readFrom(byte[] bytes, int offset) {
        ByteStream.buffer = bytes;
        ByteStream.position = offset;
        recordId = ByteStream.readInt();
        name = ByteStream.readString();
        secondaryScale = ByteStream.readInt();
        secondaryUnit = ByteStream.readString();
        primaryScale = ByteStream.readInt();
        categoryId = ByteStream.readInt();
        flags = ByteStream.readInt();
        for ( int i = 0; i < 4; i++ )
            values[i] = ByteStream.readInt();
    }
    
    public final void save( byte[] buffer, int offset ) {
        ByteStream.buffer = buffer;
        ByteStream.position = offset;
        ByteStream.writeInt( recordId );
        ByteStream.writeString( name );
        ByteStream.writeInt( secondaryScale );
        ByteStream.writeString( secondaryUnit );
        ByteStream.writeInt( primaryScale );
        ByteStream.writeInt( categoryId );
        ByteStream.writeInt( flags );
        for ( int i = 0; i < 4; i++ )
            ByteStream.writeInt( values[i] );
    }
    
    /**
     * Counts the two strings by length() plus fixed amounts for the ints, so it must change with
     * save whenever a field is added or removed.
     */
    public final int getSerializedSize() {
        return 6 + name.length() + 4 + 2 + secondaryUnit.length() + 4 + 4 + 4 + 4*4;
    }
    
    public final Object copy() {
        ItemRecord copy = new ItemRecord();
        copy.copyFrom( this );
        return copy;
    }
    
    public final String toString() {
        String value = recordId + ", " + name + ", " + secondaryScale + " " + secondaryUnit + ", " + primaryScale + ", " + categoryId;
        for ( int i = 0; i < 4; i++ )
            value += ", " + values[i];
        return value;
    }
    
    /**
     * An unknown quantity resets newValue. A unit that matches no branch, or a zero scale, returns
     * early and leaves newValue as it was. Grams and ounces are measured against primaryScale,
     * with ounces first passed through FixedPoint.applyPercent; the secondary unit is measured
     * against secondaryScale.
     */
    public final void convertValues( int newValue[], int quant, String unit ) {
        if ( quant == ItemRecord.UNKNOWN )
            resetValues( newValue );
        else {
            int factor = 0;
            if ( unit.equals( "g" ) && (primaryScale != 0) )
                factor = FixedPoint.toPercent( quant, primaryScale );
            else if ( unit.equals( "oz" ) && (primaryScale != 0) )
                factor = FixedPoint.toPercent( FixedPoint.applyPercent( quant, 2835 ), primaryScale );
            else if ( unit.equals( secondaryUnit ) && (secondaryScale != 0) )
                factor = FixedPoint.toPercent( quant, secondaryScale );
            else
                return;
            ItemRecord.scaleValues( newValue, values, factor );
        }
    }
    
    /**
     * Sentinel for a missing value or quantity, checked by resetValues, addValues, scaleValues and
     * convertValues.
     */
    public static final int UNKNOWN = -999800;
    
    public static final void resetValues( int destValues[] ) {
        for ( int i = 0; i < destValues.length; i++ )
            destValues[i] = UNKNOWN;
    }
    
    /**
     * Unknown deltas are skipped, and an unknown sum entry takes the first known delta. Example:
     * sum {UNKNOWN, 10} plus delta {5, UNKNOWN} gives {5, 10}. The loop runs over sum's length, so
     * delta must be at least as long.
     */
    public static final void addValues( int sum[], int delta[] ) {
        for ( int i = 0; i < sum.length; i++ ) {
            if ( delta[i] == UNKNOWN ) continue;
            if ( sum[i] == UNKNOWN )
                sum[i] = delta[i];
            else
                sum[i] += delta[i];
        }
    }
    
    /**
     * An unknown percent resets every entry. Otherwise an unknown source entry stays unknown, and
     * each other entry goes through FixedPoint.applyPercent.
     */
    public static final void scaleValues( int destValues[], int srcValues[], int percent ) {
        if ( percent == UNKNOWN ) {
            resetValues( destValues );
            return;
        }
        for ( int i = 0; i < destValues.length; i++ ) {
            if ( srcValues[i] == UNKNOWN )
                destValues[i] = UNKNOWN;
            else
                destValues[i] = FixedPoint.applyPercent( srcValues[i], percent );
        }
    }
    
}

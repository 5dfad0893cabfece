/*
 * Pairs an integer code with display text. readFrom reads an int and then a string from the shared
 * ByteStream, and copy returns a new instance.
 */
package unnamed;

public class NamedValue implements ByteRecord, Copyable {
    
    public int code;
    public String text;
    
    private void copyFrom( NamedValue value ) {
        this.code = value.code;
        this.text = value.text;
    }
    
    public void readFrom(byte[] buffer, int offset) {
        ByteStream.buffer = buffer;
        ByteStream.position = offset;
        code = ByteStream.readInt();
        text = ByteStream.readString();        
    }
    
    /**
     * Returns only the text, which is null until readFrom or a copy has set it.
     */
    public String toString() {
        return text;
    }
    
    public Object copy() {
        NamedValue copy = new NamedValue();
        copy.copyFrom( this );
        return copy;
    }    
}

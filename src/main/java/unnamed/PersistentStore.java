package unnamed;

import javax.microedition.rms.RecordStore;

public class PersistentStore {
    
    public String name;
    public RecordStore store;
    
    public PersistentStore() {
    }
    
    public PersistentStore(String name ) {
        this.name = name;
        try {
            // Creates the store if it is absent, with authmode 1 (AUTHMODE_ANY) and writable set
            // to true.
            store = RecordStore.openRecordStore( this.name, true, 1, true );
        } catch ( Exception e ) {
            // store stays null if it cannot be opened
        }        
    }
    
    /**
     * Returns 0 when the store is not open, or could not be opened.
     */
    public final int getAvailableSize() {
        int size = 0;
        try {
            size = store.getSizeAvailable();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return size;
    }
    
    public final int getStoreSize() {
        int size = 0;
        try {
            size = store.getSize();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return size;
    }
}

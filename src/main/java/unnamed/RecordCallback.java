package unnamed;

/**
 * A RecordCallback is used to handle chunks of data.
 *
 */
public interface RecordCallback
{
    /**
     * Receives one chunk together with its index, the highest index and the buffer size.
     */
    public boolean handleChunk(int curIndex, int maxIndex, int bufferSize, byte[] buffer);
    
}

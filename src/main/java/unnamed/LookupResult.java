package unnamed;

/**
 * Holds parallel arrays, one slot per key. recordIds holds the record id and offsets the byte
 * offset of the index entry; both stay -1 when the key is not found.
 */
public final class LookupResult
{
	public int[] recordIds;
	public int[] offsets;

	public LookupResult(DayStore store, int count)
	{
		recordIds = new int[count];
		offsets = new int[count];
		for (int i = 0; i < count; i++)
		{
			recordIds[i] = -1;
			offsets[i] = -1;
		}
	}
}

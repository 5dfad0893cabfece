package unnamed;

/**
 * Holds parallel arrays, one slot per key. values holds the record id and offsets the byte offset
 * of the index entry; both stay -1 when the key is not found.
 */
public final class LookupResult
{
	public int[] values;
	public int[] offsets;

	public LookupResult(DayStore store, int count)
	{
		values = new int[count];
		offsets = new int[count];
		for (int i = 0; i < count; i++)
		{
			values[i] = -1;
			offsets[i] = -1;
		}
	}
}

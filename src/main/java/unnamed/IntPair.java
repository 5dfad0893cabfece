package unnamed;

/**
 * Storage for a pair of integers.
 *
 */
final public class IntPair
{
	/**
	 * Fields are public and mutable, and equality is Object identity.
	 */
	public int first;
	public int second;
	
	public IntPair(int firstVal, int secondVal)
	{
		first = firstVal;
		second = secondVal;
	}
}

/*
 * Ranks two slot indexes, letting a sort order entries held in parallel arrays.
 */
package unnamed;

public interface IndexComparator
{
	abstract public int compare(int index1, int index2);
}

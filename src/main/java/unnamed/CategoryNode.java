package unnamed;

/** Represents a Column in a table view, plus a value per row */

public final class CategoryNode {

	// node name
	public String name;

	// drawing colour passed on creation
	public int color;

	// whether unset values leave the line unbroken
	public boolean bridgeGaps;

	// data values
	public int[] values;

	/** Returns the number of values associated with this node */

	public final int size() {
		return values.length;
	}

	/** Creates a new node */

	public CategoryNode(String name, int color) {
		this.name = name;
		this.color = color;
		// get() fails until values are assigned.
		this.values = new int[0];
	}

	/** Scales the given value by 100 */

	public final int xValue(int n) {
		// Example: 3 becomes 300.
		return n * 100;
	}

	/** Returns the Nth value of this node */

	public final int get(int n) {
		return values[n];
	}

	/** Returns true if the Nth value holds the unknown marker */

	public final boolean isUnset(int n) {
		if (values[n] == ItemRecord.UNKNOWN) {
			return true;
		}
		return false;
	}

}

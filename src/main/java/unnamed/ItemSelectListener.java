package unnamed;

/** A minimal interface to listen for item selection changes in
 * a table or tree
 */

public interface ItemSelectListener {

	/** Invoked when new item is selected */

	void onItemSelected(int index);
}

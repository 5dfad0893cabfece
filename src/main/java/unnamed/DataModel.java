package unnamed;

/**
 * Receives the result code of a screen, dialog or task that the receiver opened.
 */
public interface DataModel {
    public void onResult(Object sender, int result);
}

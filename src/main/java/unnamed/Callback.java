package unnamed;

/**
 * Receives a selection by event id and a request to refresh.
 */
public interface Callback {
  public void onSelect(int eventId);
  public void refresh();
}

package unnamed;

/**
 * A record that can hand out an independent copy of itself.
 */
public interface Copyable {
    public Object copy();
}

package api;

/**
 * Marker for the items that Identifiable describes; it declares no members.
 */
public interface Item {
}

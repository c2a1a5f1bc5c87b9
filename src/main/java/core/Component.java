package core;

/**
 * Marker for component types; it declares no members.
 */
public interface Component {
}

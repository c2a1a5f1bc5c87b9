package api;

/**
 * Marker for model types; it declares no members.
 */
public interface Model {
}

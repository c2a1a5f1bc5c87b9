/*
 * Extends Item with a key, a title and an object-matching check.
 */
package api;

public interface Identifiable extends Item {
    String getKey();

    String getTitle();

    boolean matches(Object obj);
}

/*
 * Holds one int constant in an abstract class with no other members.
 */
package resources;

public abstract class Ids {
    public static final int resourceId = 2131362598;
}

package S1;

/**
 * Empty base of d_2: it adds no members of its own.
 */
public abstract class a_2 {
}

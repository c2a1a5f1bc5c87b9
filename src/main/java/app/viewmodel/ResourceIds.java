package app.viewmodel;

/**
 * Raw resource id value.
 */
public abstract class ResourceIds {
    /**
     * Kept as a literal, so it must change if the resource id changes.
     */
    public static final int resourceId = 2131362601;
}

/*
 * Editable extras: it copies another extras object's entries into its own map, then reads and
 * replaces values by key.
 */
package app.viewmodel;

/**
 * An updatable {@link CreationExtras}.
 */
public final class MutableCreationExtras extends CreationExtras {
    /**
     * Entries are copied, so later set calls leave initialExtras unchanged.
     */
    public MutableCreationExtras(CreationExtras initialExtras) {
        getMap().putAll(initialExtras.getMap());
    }

    public MutableCreationExtras() {
        this(EmptyCreationExtras.instance);
    }

    @Override
    public Object get(CreationKey key) {
        return getMap().get(key);
    }

    public final <T> void set(CreationKey key, T value) {
        getMap().put(key, value);
    }
}

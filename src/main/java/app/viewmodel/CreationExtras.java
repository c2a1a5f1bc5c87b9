package app.viewmodel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of objects that can be used by a {@link androidx.lifecycle.ViewModelProvider.Factory} to create objects.
 */
abstract public class CreationExtras {
    /**
     * A key for the elements of {@link CreationExtras}
     */
    public interface CreationKey {
    }

    /**
     * Returns an element associated with the given key
     *
     * @param key The key of the element to return
     * @return the value stored in this {@link CreationExtras} associated with
     * the given {@link CreationKey}, or {@code null} if there is no such element
     */
    @SuppressWarnings("unchecked")
    abstract public Object get(CreationKey key);

    /**
     * LinkedHashMap keeps entries in the order they were put; MutableCreationExtras copies this
     * map whole, so that order carries over.
     */
    private final Map map = new LinkedHashMap();

    /**
     * Returns the backing map itself, not a copy, so writes through it change this instance.
     */
    public final Map getMap() {
        return map;
    }

    /**
     * Concrete implementation of {@link CreationExtras} without any elements.
     */
    public static final class EmptyCreationExtras extends CreationExtras {
        @Override
        public Object get(CreationKey key) {
            return null;
        }

        /**
         * The only instance, since the constructor is private.
         */
        static public final EmptyCreationExtras instance = new EmptyCreationExtras();

        private EmptyCreationExtras() {
        }
    }
}

package app.viewmodel;

import L3.l_2;

import androidx.lifecycle.ViewModelProvider;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects view model initializers and builds a factory from them.
 */
public final class ViewModelFactoryBuilder {
    /**
     * Keyed by class, so there is at most one initializer per class, kept in the order they were
     * added.
     */
    final private Map initializers = new LinkedHashMap();

    public final void addInitializer(R3.b_2 clazz, l_2 initializer) {
        // A second initializer for the same class is rejected instead of replacing the first one.
        if (!!initializers.containsKey(clazz)) {
            throw new IllegalArgumentException("A `initializer` with the same `clazz` has already been added: " + U.e_2.a(clazz) + ".");
        }
        initializers.put(clazz, new ViewModelInitializer(clazz, initializer));
    }

    public final ViewModelProvider.Factory build() {
        return U.d_2.a.a(initializers.values());
    }
}

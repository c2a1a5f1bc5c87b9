/*
 * Collects one initializer per view model class in insertion order and builds a factory from them.
 */
package app.viewmodel;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.KClass;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.internal.ViewModelProviders_jvmKt;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects view model initializers and builds a factory from them.
 */
public final class ViewModelFactoryBuilder {
    final private Map initializers = new LinkedHashMap();

    public final void addInitializer(KClass clazz, Function1 initializer) {
        // A second initializer for the same class throws IllegalArgumentException naming that
        // class and leaves the first one in place.
        if (initializers.containsKey(clazz)) {
            throw new IllegalArgumentException("A `initializer` with the same `clazz` has already been added: " + ViewModelProviders_jvmKt.getCanonicalName(clazz) + ".");
        }
        initializers.put(clazz, new ViewModelInitializer(clazz, initializer));
    }

    public final ViewModelProvider.Factory build() {
        return ViewModelInitializers.createFactory(initializers.values());
    }
}

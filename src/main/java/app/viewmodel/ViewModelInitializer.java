package app.viewmodel;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.KClass;

/**
 * Pairs a view model class with the function that creates it.
 */
public final class ViewModelInitializer {
    private final KClass clazz;
    private final Function1 initializer;

    /**
     * Both fields are set once here and only read afterwards.
     */
    public ViewModelInitializer(KClass clazz, Function1 initializer) {
        this.clazz = clazz;
        this.initializer = initializer;
    }

    public final KClass getClazz() {
        return clazz;
    }

    public final Function1 getInitializer() {
        return initializer;
    }
}

package app.viewmodel;

import L3.l_2;

/**
 * Pairs a view model class with the function that creates it.
 */
public final class ViewModelInitializer {
    private final R3.b_2 clazz;
    private final l_2 initializer;

    /**
     * Both fields are set once here and only read afterwards.
     */
    public ViewModelInitializer(R3.b_2 clazz, l_2 initializer) {
        this.clazz = clazz;
        this.initializer = initializer;
    }

    public final R3.b_2 getClazz() {
        return clazz;
    }

    public final l_2 getInitializer() {
        return initializer;
    }
}

package app.viewmodel;

import androidx.lifecycle.S_2;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.Arrays;

/**
 * Factory that creates view models from the given initializers.
 */
final public class ViewModelFactory implements ViewModelProvider.Factory {
    private final ViewModelInitializer[] initializers;

    public ViewModelFactory(ViewModelInitializer... initializers) {
        // Keeps the array as given.
        this.initializers = initializers;
    }

    @Override
    public ViewModel create(Class modelClass) {
        return S_2.b(this, modelClass);
    }

    @Override
    public ViewModel create(R3.b_2 modelClass, CreationExtras creationExtras) {
        return S_2.a(this, modelClass, creationExtras);
    }

    @Override
    public ViewModel create(Class modelClass, CreationExtras extras) {
        // Every call hands over a fresh copy of the initializers, so nothing done with it can
        // change this factory's array.
        return U.d_2.a.b(K3.a_2.c(modelClass), extras, Arrays.copyOf(initializers, initializers.length));
    }
}

/*
 * Turns the given initializers into view models. Only the create that takes a Class plus extras
 * does the work, passing the Kotlin class and the initializers to
 * ViewModelInitializers.createViewModel; the other two overloads go to the interface defaults.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

import java.util.Arrays;

/**
 * Factory that creates view models from the given initializers.
 */
final public class ViewModelFactory implements ViewModelProvider.Factory {
    private final ViewModelInitializer[] initializers;

    public ViewModelFactory(ViewModelInitializer... initializers) {
        this.initializers = initializers;
    }

    @Override
    public ViewModel create(Class modelClass) {
        return ViewModelProvider.Factory.super.create(modelClass);
    }

    @Override
    public ViewModel create(KClass modelClass, CreationExtras creationExtras) {
        return ViewModelProvider.Factory.super.create(modelClass, creationExtras);
    }

    @Override
    public ViewModel create(Class modelClass, CreationExtras extras) {
        // A fresh copy of the array is passed on each call, so the callee cannot change this
        // factory's initializers.
        return ViewModelInitializers.createViewModel(JvmClassMappingKt.getKotlinClass(modelClass), extras, Arrays.copyOf(initializers, initializers.length));
    }
}

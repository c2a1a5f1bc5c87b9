/*
 * Builds the view model factory from a collection of initializers and lets it create a model by
 * matching the requested class. createFactory copies the collection into an array, which throws
 * ArrayStoreException if any element is not a ViewModelInitializer. createViewModel scans the
 * initializers in order, runs the first one whose class matches with the creation extras, and
 * throws IllegalArgumentException naming the class when none matches.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.internal.ViewModelProviders_jvmKt;

import java.util.Collection;

import kotlin.reflect.KClass;

/**
 * Helpers of app.viewmodel's factory.
 */
public final class ViewModelInitializers {
    private ViewModelInitializers() {}

    public static ViewModelProvider.Factory createFactory(Collection initializers) {
        return new ViewModelFactory((ViewModelInitializer[]) initializers.toArray(new ViewModelInitializer[0]));
    }

    /**
     * Creates the view model with the first initializer registered for modelClass.
     */
    public static ViewModel createViewModel(KClass modelClass, CreationExtras extras, ViewModelInitializer... initializers) {
        for (ViewModelInitializer initializer : initializers) {
            if (initializer.getClazz().equals(modelClass)) {
                return (ViewModel) initializer.getInitializer().invoke(extras);
            }
        }
        throw new IllegalArgumentException("No initializer set for given class " + ViewModelProviders_jvmKt.getCanonicalName(modelClass));
    }
}

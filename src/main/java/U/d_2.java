package U;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.internal.ViewModelProviders_jvmKt;

import app.viewmodel.ViewModelFactory;
import app.viewmodel.ViewModelInitializer;

import java.util.Collection;

import kotlin.reflect.KClass;

/**
 * Helpers of app.viewmodel's factory, reached through the single instance a.
 */
public final class d_2 {
    public static final d_2 a = new d_2();

    private d_2() {}

    public final ViewModelProvider.Factory a(Collection initializers) {
        return new ViewModelFactory((ViewModelInitializer[]) initializers.toArray(new ViewModelInitializer[0]));
    }

    /**
     * Creates the view model with the first initializer registered for modelClass.
     */
    public final ViewModel b(KClass modelClass, CreationExtras extras, ViewModelInitializer... initializers) {
        for (ViewModelInitializer initializer : initializers) {
            if (initializer.getClazz().equals(modelClass)) {
                return (ViewModel) initializer.getInitializer().invoke(extras);
            }
        }
        throw new IllegalArgumentException("No initializer set for given class " + ViewModelProviders_jvmKt.getCanonicalName(modelClass));
    }
}

/*
 * Creates view models by scanning its initializers for those whose class equals the requested
 * class and invoking each with the creation extras. If nothing matches, or the result is not a
 * ViewModel, it throws IllegalArgumentException.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.internal.Intrinsics;

public final class ViewModelFactory implements ViewModelProvider.Factory {

    private final Initializer[] initializers;

    public ViewModelFactory(Initializer... initializers) {
        Intrinsics.checkNotNullParameter(initializers, "initializers");
        this.initializers = initializers;
    }

    @Override
    public ViewModel create(Class modelClass, CreationExtras extras) {
        ViewModel viewModel = null;

        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        Intrinsics.checkNotNullParameter(extras, "extras");

        Initializer[] initializers = this.initializers;

        // the last initializer registered for the class wins
        for (Initializer initializer : initializers) {
            // Every matching initializer runs, not just the last. If the last one returns a
            // non-ViewModel, an earlier good result is dropped and the call throws. A subclass
            // never matches its parent's entry.
            if (Intrinsics.areEqual(initializer.getClazz(), modelClass)) {
                Object created = initializer.getInitializer().invoke(extras);
                viewModel = created instanceof ViewModel ? (ViewModel) created : null;
            }
        }

        if (viewModel == null) {
            throw new IllegalArgumentException(
                    "No initializer set for given " +
                            "class " + modelClass.getName());
        }

        return viewModel;
    }
}

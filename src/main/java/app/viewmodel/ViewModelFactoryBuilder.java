/*
 * Gathers class and function pairs in insertion order and turns them into a ViewModelFactory on
 * build.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;

/**
 * Collects initializers and builds a ViewModelFactory from them.
 */
public final class ViewModelFactoryBuilder {
	
    private final List initializers = new ArrayList();

    @SuppressWarnings("unchecked")
	public final void addInitializer(KClass clazz, Function1 initializer) {
    	Intrinsics.checkNotNullParameter(clazz, "clazz");
    	Intrinsics.checkNotNullParameter(initializer, "initializer");
    	// The Kotlin class is turned into its Java Class so that ViewModelFactory can compare it
    	// with the model class it is asked for.
    	this.initializers.add(new Initializer(JvmClassMappingKt.getJavaClass(clazz), initializer));
    }

    public final ViewModelProvider.Factory build() {
    	// Each build copies the current list, so later additions skip factories already built.
    	return new ViewModelFactory((Initializer[])this.initializers.toArray(new Initializer[0]));
    }
}

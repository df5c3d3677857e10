/*
 * Immutable pair of a class and a one-argument function; ViewModelFactory invokes the function
 * with CreationExtras when a requested model class equals the stored class. Neither may be null.
 */
package app.viewmodel;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Initializer function and class data holder
 */
public final class Initializer {

	private final Class clazz;
	private final Function1 initializer;

	public Initializer(Class clazz, Function1 initializer) {
		Intrinsics.checkNotNullParameter(clazz, "clazz");
		Intrinsics.checkNotNullParameter(initializer, "initializer");
		this.clazz = clazz;
		this.initializer = initializer;
	}

	public final Class getClazz() {
		return this.clazz;
	}

	public final Function1 getInitializer() {
		return this.initializer;
	}
}

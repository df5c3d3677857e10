/*
 * Abstract raw Observable that stores one value, fixed at construction, for subclasses in the
 * package to read.
 */
package rx.ops;

import io.reactivex.Observable;

public abstract class ConstantObservable<T> extends Observable {
    final T value;

    protected ConstantObservable(T obj) {
        value = obj;
    }
}

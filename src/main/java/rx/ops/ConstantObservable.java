package rx.ops;

import app.update.rx.k_2;

/**
 * value is final and package-private, so only code in rx.ops reads it.
 */
public abstract class ConstantObservable<T> extends k_2 {
    final T value;

    protected ConstantObservable(T obj) {
        value = obj;
    }
}

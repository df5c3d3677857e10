package rx.ops;

import io.reactivex.internal.operators.observable.ObservableAutoConnect;
import io.reactivex.internal.operators.observable.ObservablePublishAlt;
import io.reactivex.internal.operators.observable.ObservablePublishClassic;
import io.reactivex.internal.operators.observable.ObservableRefCount;
import io.reactivex.observables.ConnectableObservable;
import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.Observable;

import io.reactivex.functions.Consumer;

import io.reactivex.internal.functions.Functions;

public abstract class ObservableOps extends ConnectableObservable {
    /**
     * An ObservablePublishClassic is rewrapped as ObservablePublishAlt around its publishSource()
     * value. Any other instance is returned unchanged.
     */
    private ConnectableObservable onRefCount() {
        return this instanceof ObservablePublishClassic ?
                RxJavaPlugins.onAssembly(new ObservablePublishAlt(((ObservablePublishClassic) this).publishSource())) : this;
    }

    public Observable autoConnect(int i) {
        return autoConnect(i, Functions.emptyConsumer());
    }

    public Observable autoConnect(int i, Consumer connection) {
        // A count of zero or less subscribes to connection immediately and skips the
        // ObservableAutoConnect wrapper.
        if (i <= 0) {
            connect(connection);
            return RxJavaPlugins.onAssembly(this);
        } else {
            return RxJavaPlugins.onAssembly(new ObservableAutoConnect(this, i, connection));
        }
    }

    public Observable refCount() {
        return RxJavaPlugins.onAssembly(new ObservableRefCount(onRefCount()));
    }
}

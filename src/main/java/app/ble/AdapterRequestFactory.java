/*
 * Supplies AdapterRequest instances to the dependency graph. get() pulls the operation queue,
 * component builder and scheduler from the three providers in constructor order and hands them to
 * newAdapterRequest. A new AdapterRequest is made on every call, with nothing cached.
 */
package app.ble;

import com.polidea.rxandroidble2.internal.connection.ConnectionComponent;
import com.polidea.rxandroidble2.internal.serialization.ClientOperationQueue;

import bleshadow.dagger.internal.Factory;
import bleshadow.javax.inject.Provider;

import io.reactivex.Scheduler;

public final class AdapterRequestFactory implements Factory {
    private final Provider adapterProvider;

    private final Provider builderProvider;

    private final Provider schedulerProvider;

    public AdapterRequestFactory(Provider adapterProvider, Provider builderProvider, Provider schedulerProvider) {
        this.adapterProvider = adapterProvider;
        this.builderProvider = builderProvider;
        this.schedulerProvider = schedulerProvider;
    }

    public static AdapterRequestFactory create(Provider adapterProvider, Provider builderProvider, Provider schedulerProvider) {
        return new AdapterRequestFactory(adapterProvider, builderProvider, schedulerProvider);
    }

    public static AdapterRequest newAdapterRequest(ClientOperationQueue adapterSource, ConnectionComponent.Builder builderFactory, Scheduler scheduler) {
        return new AdapterRequest(adapterSource, builderFactory, scheduler);
    }

    @Override
    public AdapterRequest get() {
        // Each provider's value is cast to the expected type, so a provider bound to anything else
        // fails here with a ClassCastException rather than later.
        return newAdapterRequest((ClientOperationQueue)this.adapterProvider.get(), (ConnectionComponent.Builder)this.builderProvider.get(), (Scheduler)this.schedulerProvider.get());
    }
}

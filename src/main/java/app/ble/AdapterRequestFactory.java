package app.ble;

import app.update.rx.q_2;

/**
 * Each get() asks all three providers again and returns a new AdapterRequest, so no instance is
 * shared between callers.
 */
public final class AdapterRequestFactory implements f1.c_2 {
    private final g1.a_2 adapterProvider;

    private final g1.a_2 builderProvider;

    private final g1.a_2 schedulerProvider;

    public AdapterRequestFactory(g1.a_2 adapterProvider, g1.a_2 builderProvider, g1.a_2 schedulerProvider) {
        this.adapterProvider = adapterProvider;
        this.builderProvider = builderProvider;
        this.schedulerProvider = schedulerProvider;
    }

    public static AdapterRequestFactory create(g1.a_2 adapterProvider, g1.a_2 builderProvider, g1.a_2 schedulerProvider) {
        return new AdapterRequestFactory(adapterProvider, builderProvider, schedulerProvider);
    }

    public static AdapterRequest newAdapterRequest(o6.a_2 adapterSource, k6.c_2.a_2 builderFactory, q_2 scheduler) {
        return new AdapterRequest(adapterSource, builderFactory, scheduler);
    }

    @Override
    public AdapterRequest get() {
        // Each provider must yield the constructor's matching type. A mismatch fails here with
        // ClassCastException.
        return newAdapterRequest((o6.a_2)this.adapterProvider.get(), (k6.c_2.a_2)this.builderProvider.get(), (q_2)this.schedulerProvider.get());
    }
}

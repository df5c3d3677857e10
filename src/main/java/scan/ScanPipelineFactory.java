/*
 * Dagger factory: get() builds a new ScanPipeline on each call with a Scheduler fetched from the
 * provider at that moment, create builds one from a given scheduler, and of wraps a provider.
 */
package scan;

import bleshadow.dagger.internal.Factory;
import bleshadow.javax.inject.Provider;

import io.reactivex.Scheduler;

public final class ScanPipelineFactory implements Factory<ScanPipeline> {
    private final Provider<Scheduler> provider;

    public ScanPipelineFactory(Provider<Scheduler> provider) {
        this.provider = provider;
    }

    @Override
    public ScanPipeline get() {
        return ScanPipelineFactory.create(provider.get());
    }

    public static ScanPipelineFactory of(Provider<Scheduler> provider) {
        return new ScanPipelineFactory(provider);
    }

    public static ScanPipeline create(Scheduler scheduler) {
        return new ScanPipeline(scheduler);
    }
}

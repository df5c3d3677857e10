package scan;

import g1.a_2;
import app.update.rx.q_2;

/**
 * get() asks provider for a scheduler on every call, so each call builds a new ScanPipeline.
 */
public final class ScanPipelineFactory implements f1.c_2<ScanPipeline> {
    private final a_2<q_2> provider;

    public ScanPipelineFactory(a_2<q_2> provider) {
        this.provider = provider;
    }

    @Override
    public ScanPipeline get() {
        return ScanPipelineFactory.create(provider.get());
    }

    public static ScanPipelineFactory of(a_2<q_2> provider) {
        return new ScanPipelineFactory(provider);
    }

    public static ScanPipeline create(q_2 scheduler) {
        return new ScanPipeline(scheduler);
    }
}

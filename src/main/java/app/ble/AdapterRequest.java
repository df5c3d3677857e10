package app.ble;

import java.util.Set;

import app.update.rx.q_2;

/**
 * Runs one adapter operation per request. Each task from the builder is started when the operation
 * starts and stopped when it is torn down. The operation runs on the given scheduler.
 */
public class AdapterRequest implements k6.n_2 {
    final k6.c_2.a_2 builderFactory;
    final q_2 scheduler;
    private final o6.a_2 adapterSource;

    public AdapterRequest(o6.a_2 adapterSource, k6.c_2.a_2 builderFactory, q_2 scheduler) {
        this.adapterSource = adapterSource;
        this.builderFactory = builderFactory;
        this.scheduler = scheduler;
    }

    private static void stopAll(Set<k6.m_2> tasks, v6.c_2 disposable) {
        for (k6.m_2 task : tasks) {
            task.c();
        }
    }

    private static void startAll(Set<k6.m_2> tasks) {
        for (k6.m_2 task : tasks) {
            task.a();
        }
    }

    private u6.n_2 buildOperation(final g6.z_2 request) {
        final k6.c_2 builder = builderFactory.b(request.a)
                .c(request.b)
                .d(request.c)
                .a();


        // The task set is captured once, so the start and stop hooks below act on the same
        // instances.
        final Set<k6.m_2> tasks = builder.a();
        return createTrigger(builder)
                .a0(createFallback(builder))
                .t(createPending(builder))
                .B(disposable -> stopAll(tasks, (v6.c_2) disposable))
                .w(() -> startAll(tasks))
                .r0(scheduler)
                .E0(scheduler);
    }

    static u6.k_2 createFallback(k6.c_2 builder) {
        return builder.d().l();
    }

    static u6.k_2 createTrigger(k6.c_2 builder) {
        return u6.k_2.Q(builder::b);
    }

    @Override
    public u6.k_2 a(final g6.z_2 request) {
        // Deferred, so each subscription builds its own builder and task set instead of sharing
        // one made at call time.
        return u6.k_2.q(() -> buildOperation(request));
    }

    u6.k_2 createPending(k6.c_2 builder) {
        return adapterSource.b(builder.c());
    }

}

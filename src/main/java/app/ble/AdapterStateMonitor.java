package app.ble;

/**
 * Merges adapter events with states pushed through emitState and emitError into one subject.
 * Consumers read it via getUnusableState or getStateChanges.
 */
class AdapterStateMonitor implements AdapterStateSource {
    private final u6.k_2 stateChanges;

    private final f6.b_2 stateSubject;

    private final u6.k_2 unusableState;

    AdapterStateMonitor(final String adapterName, p6.f0_2 schedulers, u6.k_2 eventSource) {
        // The subject must exist before the event subscription below, because that subscription
        // delivers into it.
        this.stateSubject = f6.b_2.L0();
        final v6.c_2 subscription = filterAvailable(schedulers, eventSource)
                .W(new x6.e_2() {
                    // Only false values reach this point, so the Boolean is ignored. Every event
                    // becomes the same state for adapterName.
                    public h6.g_2 apply(Boolean availability) {
                        return h6.f_2.a(adapterName);
                    }

                    @Override
                    public Object apply(Object value) {
                        return apply((Boolean) value);
                    }
                })
                .A(new x6.d_2() {
                    public void accept(h6.g_2 state) {
                        i6.q_2.p("An exception received, indicating that the adapter has became unusable.");
                    }

                    @Override
                    public void f(Object value) {
                        accept((h6.g_2) value);
                    }
                }).o0(this.stateSubject, new x6.d_2() {
                    public void accept(Throwable error) {
                        i6.q_2.e(error, "Failed to monitor adapter state.");
                    }

                    @Override
                    public void f(Object value) {
                        accept((Throwable) value);
                    }
                });
        // The run action disposes the adapter-event subscription, so events stop feeding the
        // subject once it fires.
        u6.k_2 flapper = this.stateSubject.J().h().C(new x6.a_2() {
            @Override
            public void run() {
                subscription.e();
            }
        }).g0();
        this.unusableState = flapper.I0(0);
        // Re-wraps each state as a single-item stream via G.
        this.stateChanges = this.unusableState.L(new x6.e_2() {
            public u6.n_2 apply(h6.g_2 state) {
                return u6.k_2.G(state);
            }

            @Override
            public Object apply(Object value) {
                return apply((h6.g_2) value);
            }
        });
    }

    /**
     * Keeps only events whose a() is false. The Boolean is switched to schedulerProvider.c()
     * before the filter runs.
     */
    private static u6.k_2 filterAvailable(p6.f0_2 schedulerProvider, u6.k_2 eventSource) {
        return eventSource.W(new x6.e_2() {
            public Boolean apply(g6.e0_2.b_2 event) {
                return event.a();
            }

            @Override
            public Object apply(Object value) {
                return apply((g6.e0_2.b_2) value);
            }
        })
                .n0(schedulerProvider.c())
                .I(new x6.g_2() {
                    public boolean test(Boolean available) {
                        return !available;
                    }

                    @Override
                    public boolean b(Object value) {
                        return test((Boolean) value);
                    }
                });
    }

    @Override
    public u6.k_2 getUnusableState() {
        return this.unusableState;
    }

    public u6.k_2 getStateChanges() {
        return this.stateChanges;
    }

    public void emitState(h6.f_2 state) {
        this.stateSubject.f(state);
    }

    public void emitError(h6.l_2 error) {
        this.stateSubject.f(error);
    }
}

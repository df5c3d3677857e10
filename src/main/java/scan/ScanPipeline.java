package scan;

import java.util.concurrent.TimeUnit;

import p6.d0_2;
import q6.c_2;
import rx.ops.ConstantObservable;
import app.update.rx.k_2;
import app.update.rx.n_2;
import app.update.rx.o_2;
import app.update.rx.q_2;
import x6.e_2;

/**
 * Builds transformers that emulate scan callback types and scan modes over a stream of scan
 * results. Every timer uses the one scheduler injected here.
 */
public class ScanPipeline {

    final q_2 scheduler;
    final o_2 startPipeline;
    /**
     * Reads scheduler only when a() runs, so it does not matter that this field is initialised
     * before the constructor assigns scheduler.
     */
    final o_2 timeoutPipeline = new o_2() {
        @Override public k_2 a(k_2 upstream) {
            // The 10-second value matches the timer in startPipeline.
            return upstream.p(10, TimeUnit.SECONDS, scheduler).W(matchLostMapper());
        }
    };
    private final o_2 retryPipeline = new o_2() {
        @Override public k_2 a(k_2 upstream) {
            return upstream.e0(new e_2<k_2, k_2>() {
                @Override public k_2 apply(k_2 shared) {
                    // Passes the same argument to both startPipeline and timeoutPipeline, so mode
                    // 6 yields first-match and match-lost results from one upstream.
                    return k_2.X(
                            shared.l(startPipeline),
                            shared.l(timeoutPipeline)
                    );
                }
            });
        }
    };

    /**
     * startPipeline is built here, not as a field initializer, because its timer field is
     * evaluated at creation and needs a non-null scheduler.
     */
    public ScanPipeline(final q_2 scheduler) {
        this.scheduler = scheduler;
        startPipeline = new o_2() {
            // One timer per ScanPipeline; timerSupplier returns this same instance for every
            // result.
            final k_2 timer = k_2.D0(10, TimeUnit.SECONDS, scheduler);
            final e_2<n6.o_2, k_2> timerSupplier =
                    new e_2<n6.o_2, k_2>() {
                        @Override public k_2 apply(n6.o_2 result) {
                            return timer;
                        }
                    };
            final e_2<k_2, k_2> skipFirst = new e_2<k_2, k_2>() {
                @Override public k_2 apply(k_2 observable) {
                    return observable.v0(1);
                }
            };
            final e_2<n6.o_2, n6.o_2> mapper = firstMatchMapper();

            @Override public k_2 a(k_2 upstream) {
                return upstream.e0(new e_2<k_2, n_2>() {
                    @Override public n_2 apply(k_2 shared) {
                        return shared.F0(shared.t0(timerSupplier)).L(skipFirst).W(mapper);
                    }
                });
            }
        };
    }

    /**
     * delayMillis = max(5000 - scanInterval, 0). For example, 2500 gives 2500 and 500 gives 4500,
     * and any interval above 5000 gives 0.
     */
    private o_2 createDelayedScan(int scanInterval) {
        return new DelayedScan(this,
                scanInterval,
                Math.max(TimeUnit.SECONDS.toMillis(5) - scanInterval, 0L));
    }

    private static class DelayedScan implements o_2 {
        final ScanPipeline pipeline;
        final int windowMs;
        final long delayMillis;

        DelayedScan(ScanPipeline scanPipeline, int windowMs, long delayMillis) {
            this.pipeline = scanPipeline;
            this.windowMs = windowMs;
            this.delayMillis = delayMillis;
        }

        /**
         * Static nested class, so it reaches delayMillis and the scheduler only through the
         * DelayedScan it is given.
         */
        static class DelayStep implements e_2<k_2, n_2> {
            DelayedScan delayedScan;

            DelayStep(DelayedScan delayedScan) {
                this.delayedScan = delayedScan;
            }

            @Override public n_2 apply(k_2 window) {
                return window.r(delayedScan.delayMillis,
                        TimeUnit.MILLISECONDS, delayedScan.pipeline.scheduler);
            }
        }

        @Override public k_2 a(k_2 upstream) {
            return upstream.
                    w0(windowMs, TimeUnit.MILLISECONDS, pipeline.scheduler).
                    f0(new DelayStep(this));
        }
    }

    private o_2 createBalancedScan() {
        return createDelayedScan(2500);
    }

    private o_2 createLowPowerScan() {
        return createDelayedScan(500);
    }

    /**
     * The key function returns the device address, and transformer is applied to each
     * ConstantObservable<String> group, keeping each address's timing apart.
     */
    private static o_2 withDeviceAddress(final o_2 transformer) {
        return new o_2() {
            @Override public k_2 a(k_2 upstream) {
                return upstream.
                        R(new e_2<n6.o_2, String>() {
                            @Override public String apply(n6.o_2 result) {
                                return result.d().getAddress();
                            }
                        }).
                        L(new e_2<ConstantObservable<String>, k_2>() {
                            @Override public k_2 apply(ConstantObservable<String> group) {
                                return group.l(transformer);
                            }
                        });
            }
        };
    }

    /**
     * Copies every field except the callback type, which becomes CALLBACK_TYPE_FIRST_MATCH. The
     * input result is not modified.
     */
    static e_2<n6.o_2, n6.o_2> firstMatchMapper() {
        return new e_2<n6.o_2, n6.o_2>() {
            @Override public n6.o_2 apply(n6.o_2 result) {
                return new n6.o_2(result.d(),
                        result.e(),
                        result.g(),
                        result.b(),
                        c_2.CALLBACK_TYPE_FIRST_MATCH,
                        result.h());
            }
        };
    }

    /**
     * Same copy as firstMatchMapper, with CALLBACK_TYPE_MATCH_LOST as the callback type.
     */
    static e_2<n6.o_2, n6.o_2> matchLostMapper() {
        return new e_2<n6.o_2, n6.o_2>() {
            @Override public n6.o_2 apply(n6.o_2 result) {
                return new n6.o_2(result.d(),
                        result.e(),
                        result.g(),
                        result.b(),
                        c_2.CALLBACK_TYPE_MATCH_LOST,
                        result.h());
            }
        };
    }

    // Emulated callback types: 2 first match, 4 match lost, 6 both
    o_2 forScanMode(int scanMode) {
        // Only 2, 4 and 6 are emulated. Any other value returns d0_2.a().
        switch (scanMode) {
            case 2:
                return withDeviceAddress(startPipeline);
            case 4:
                return withDeviceAddress(timeoutPipeline);
            case 6:
                return withDeviceAddress(retryPipeline);
            default:
                return d0_2.a();
        }
    }

    o_2 forOpportunisticMode(int mode) {
        switch (mode) {
            // -1 logs a warning and then behaves like 0: 500 ms windows with a 4500 ms delay. Mode
            // 1 uses 2500 ms windows and a 2500 ms delay.
            case -1:
                i6.q_2.q("Cannot emulate opportunistic scan mode since it is OS dependent - fallthrough to low power");
                // fall through
            case 0:
                return createLowPowerScan();
            case 1:
                return createBalancedScan();
            default:
                return d0_2.a();
        }
    }
}

/*
 * Builds RxJava transformers that emulate BLE scan behaviour on streams of
 * RxBleInternalScanResult. emulateCallbackType turns raw results into first-match and match-lost
 * events, using 10-second timers after grouping by device address. emulateScanMode turns a
 * continuous scan into repeating scan windows and pauses within a 5-second cycle. Every timer,
 * debounce, take and delay runs on the one Scheduler given to the constructor. Emitted results are
 * new copies carrying a changed callback type.
 */
package scan;

import java.util.concurrent.TimeUnit;

import com.polidea.rxandroidble2.internal.RxBleLog;
import com.polidea.rxandroidble2.internal.scan.RxBleInternalScanResult;
import com.polidea.rxandroidble2.internal.util.ObservableUtil;
import com.polidea.rxandroidble2.scan.ScanCallbackType;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.functions.Function;
import io.reactivex.observables.GroupedObservable;

public class ScanPipeline {

    /**
     * Used by every timed operator below.
     */
    final Scheduler scheduler;
    /**
     * Built in the constructor because its timer field is created from the scheduler argument when
     * the transformer object is made.
     */
    final ObservableTransformer startPipeline;
    /**
     * Reads scheduler only when apply() runs, so it does not matter that this field is initialised
     * before the constructor assigns scheduler.
     */
    final ObservableTransformer timeoutPipeline = new ObservableTransformer() {
        @Override public Observable apply(Observable upstream) {
            // Debounce emits the latest result only after 10 s pass with none newer, relabelled as
            // match lost; for example, results at 0 s and 3 s give one match-lost copy of the 3 s
            // result at 13 s.
            return upstream.debounce(10, TimeUnit.SECONDS, scheduler).map(matchLostMapper());
        }
    };
    /**
     * publish shares one upstream subscription between the first-match and match-lost branches,
     * and merge interleaves their events, so each device yields both kinds.
     */
    private final ObservableTransformer retryPipeline = new ObservableTransformer() {
        @Override public Observable apply(Observable upstream) {
            return upstream.publish(new Function<Observable, Observable>() {
                @Override public Observable apply(Observable shared) {
                    return Observable.merge(
                            shared.compose(startPipeline),
                            shared.compose(timeoutPipeline)
                    );
                }
            });
        }
    };

    public ScanPipeline(final Scheduler scheduler) {
        this.scheduler = scheduler;
        startPipeline = new ObservableTransformer() {
            // One timer instance serves every result; each subscription to it, made by switchMap,
            // starts a new 10 s countdown.
            final Observable timer = Observable.timer(10, TimeUnit.SECONDS, scheduler);
            final Function<RxBleInternalScanResult, Observable> timerSupplier =
                    new Function<RxBleInternalScanResult, Observable>() {
                        @Override public Observable apply(RxBleInternalScanResult result) {
                            return timer;
                        }
                    };
            final Function<Observable, Observable> takeFirst = new Function<Observable, Observable>() {
                @Override public Observable apply(Observable observable) {
                    return observable.take(1);
                }
            };
            final Function<RxBleInternalScanResult, RxBleInternalScanResult> mapper = firstMatchMapper();

            @Override public Observable apply(Observable upstream) {
                return upstream.publish(new Function<Observable, ObservableSource>() {
                    @Override public ObservableSource apply(Observable shared) {
                        // switchMap restarts the 10 s timer on each result, so the window boundary
                        // fires only after 10 s of silence, and take(1) keeps the first result of
                        // each window as a first match. For example, with results at 0, 4 and 20
                        // s, the 0 s result is emitted and the 4 s one is dropped. The timer then
                        // fires at 14 s and opens a new window, whose first entry, the 20 s
                        // result, is emitted again.
                        return shared.window(shared.switchMap(timerSupplier)).flatMap(takeFirst).map(mapper);
                    }
                });
            }
        };
    }

    /**
     * Scans for scanInterval ms and pauses for the rest of a 5000 ms cycle, floored at 0: 2500
     * gives a 2500 ms pause, 500 gives 4500 ms, and anything from 5000 up gives no pause.
     */
    private ObservableTransformer createDelayedScan(int scanInterval) {
        return new DelayedScan(this,
                scanInterval,
                Math.max(TimeUnit.SECONDS.toMillis(5) - scanInterval, 0L));
    }

    private static class DelayedScan implements ObservableTransformer {
        final ScanPipeline pipeline;
        final int windowMs;
        final long delayMillis;

        DelayedScan(ScanPipeline scanPipeline, int windowMs, long delayMillis) {
            this.pipeline = scanPipeline;
            this.windowMs = windowMs;
            this.delayMillis = delayMillis;
        }

        static class DelayStep implements Function<Observable, ObservableSource> {
            DelayedScan delayedScan;

            DelayStep(DelayedScan delayedScan) {
                this.delayedScan = delayedScan;
            }

            @Override public ObservableSource apply(Observable window) {
                return window.delay(delayedScan.delayMillis,
                        TimeUnit.MILLISECONDS, delayedScan.pipeline.scheduler);
            }
        }

        @Override public Observable apply(Observable upstream) {
            // The timed take completes the upstream after windowMs, and repeatWhen resubscribes
            // once DelayStep has delayed that completion by delayMillis, giving endless scan-pause
            // cycles until disposal.
            return upstream.
                    take(windowMs, TimeUnit.MILLISECONDS, pipeline.scheduler).
                    repeatWhen(new DelayStep(this));
        }
    }

    private ObservableTransformer createBalancedScan() {
        return createDelayedScan(2500);
    }

    private ObservableTransformer createLowPowerScan() {
        return createDelayedScan(500);
    }

    /**
     * The key function returns the device address, and transformer is applied to each
     * GroupedObservable<String, RxBleInternalScanResult> group, keeping each address's timing apart.
     */
    private static ObservableTransformer withDeviceAddress(final ObservableTransformer transformer) {
        return new ObservableTransformer() {
            @Override public Observable apply(Observable upstream) {
                return upstream.
                        groupBy(new Function<RxBleInternalScanResult, String>() {
                            @Override public String apply(RxBleInternalScanResult result) {
                                // Results with the same device address share one group, so one
                                // device's timers are never reset by another device's results.
                                return result.getBluetoothDevice().getAddress();
                            }
                        }).
                        flatMap(new Function<GroupedObservable<String, RxBleInternalScanResult>, Observable>() {
                            @Override public Observable apply(GroupedObservable<String, RxBleInternalScanResult> group) {
                                return group.compose(transformer);
                            }
                        });
            }
        };
    }

    static Function<RxBleInternalScanResult, RxBleInternalScanResult> firstMatchMapper() {
        return new Function<RxBleInternalScanResult, RxBleInternalScanResult>() {
            @Override public RxBleInternalScanResult apply(RxBleInternalScanResult result) {
                // Copies every field but the callback type into a new result, leaving the input
                // unchanged.
                return new RxBleInternalScanResult(result.getBluetoothDevice(),
                        result.getRssi(),
                        result.getTimestampNanos(),
                        result.getScanRecord(),
                        ScanCallbackType.CALLBACK_TYPE_FIRST_MATCH,
                        result.isConnectable());
            }
        };
    }

    static Function<RxBleInternalScanResult, RxBleInternalScanResult> matchLostMapper() {
        return new Function<RxBleInternalScanResult, RxBleInternalScanResult>() {
            @Override public RxBleInternalScanResult apply(RxBleInternalScanResult result) {
                // Same copy as firstMatchMapper, labelled match lost.
                return new RxBleInternalScanResult(result.getBluetoothDevice(),
                        result.getRssi(),
                        result.getTimestampNanos(),
                        result.getScanRecord(),
                        ScanCallbackType.CALLBACK_TYPE_MATCH_LOST,
                        result.isConnectable());
            }
        };
    }

    // Emulated callback types: 2 first match, 4 match lost, 6 both
    ObservableTransformer emulateCallbackType(int callbackType) {
        // Only 2, 4 and 6 are emulated. Any other value returns ObservableUtil.identityTransformer().
        switch (callbackType) {
            case 2:
                return withDeviceAddress(startPipeline);
            case 4:
                return withDeviceAddress(timeoutPipeline);
            case 6:
                // Type 6 runs both timers on one shared stream per device.
                return withDeviceAddress(retryPipeline);
            default:
                return ObservableUtil.identityTransformer();
        }
    }

    /**
     * Modes -1 and 0 get a 500 ms window per 5 s cycle, mode 1 gets 2500 ms, and any other mode
     * passes results through unchanged.
     */
    ObservableTransformer emulateScanMode(int mode) {
        switch (mode) {
            case -1:
                RxBleLog.w("Cannot emulate opportunistic scan mode since it is OS dependent - fallthrough to low power");
                // fall through
            case 0:
                return createLowPowerScan();
            case 1:
                return createBalancedScan();
            default:
                return ObservableUtil.identityTransformer();
        }
    }
}

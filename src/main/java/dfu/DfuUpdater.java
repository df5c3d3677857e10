/*
 * Drives a firmware update over Bluetooth LE in two stages that the caller sequences. init must
 * run first, since it creates the BLE client and keeps the Context that startScan and startUpdate
 * need; setListener must run before any scan result or error arrives. startScan runs a low-latency
 * scan and keeps only results advertising the update service. It reports the first match to the
 * listener and stops, or reports the end when the scan fails or goes 15 seconds without a match.
 * startUpdate launches the update service for an address and keeps its controller so abort can
 * cancel it.
 */
package dfu;

import android.content.Context;

import kotlin.Unit;

import kotlin.collections.IntIterator;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleDevice;

import io.toio.android.update.ToioApplication;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import no.nordicsemi.android.dfu.DfuServiceController;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.ToioCoreCubeDfuService;

import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

import io.reactivex.Observable;

import io.reactivex.disposables.Disposable;

import logging.Logger;

import io.reactivex.functions.Consumer;

import kotlin.text.StringsKt;

import kotlin.ranges.IntRange;

public final class DfuUpdater implements DfuController {
    /**
     * Null until init; startScan throws if it is still unset.
     */
    private RxBleClient rxBleClient;
    /**
     * Shared by startScan and both scan callbacks, which dispose it to stop the scan; it refers
     * only to the latest scan.
     */
    private Disposable scanSubscription;
    private DfuListener listener;
    private Context context;
    /**
     * Null until startUpdate; abort does nothing while it is null.
     */
    private DfuServiceController dfuServiceController;
    private String bda = "";

    /**
     * These static accessors let the local callback classes in startScan read the private fields.
     */
    public static final DfuListener getListener(DfuUpdater updater) {
        return updater.listener;
    }

    public static final Disposable getScanSubscription(DfuUpdater updater) {
        return updater.scanSubscription;
    }

    /**
     * Adapters that let a Kotlin Function1 serve as an RxJava Predicate or Consumer; here the
     * Boolean result is unboxed for the predicate.
     */
    private static final boolean matchesFilter(Function1 filter, Object scanResult) {
        Intrinsics.checkNotNullParameter(filter, "$tmp0");
        Intrinsics.checkNotNullParameter(scanResult, "p0");
        return (Boolean) filter.invoke(scanResult);
    }

    private static final void acceptNext(Function1 onNext, Object scanResult) {
        Intrinsics.checkNotNullParameter(onNext, "$tmp0");
        onNext.invoke(scanResult);
    }

    private static final void acceptError(Function1 onError, Object throwable) {
        Intrinsics.checkNotNullParameter(onError, "$tmp0");
        onError.invoke(throwable);
    }

    @Override
    public void init(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // A later init replaces the client and context but leaves a running scan alone.
        RxBleClient client = RxBleClient.create(context);
        Intrinsics.checkNotNullExpressionValue(client, "create(...)");
        rxBleClient = client;
        this.context = context;
    }

    @Override
    public void abort() {
        DfuServiceController dfuServiceController = this.dfuServiceController;
        // Skips the call when no update has started or the controller reports it was already
        // aborted.
        if (dfuServiceController != null && !dfuServiceController.isAborted()) {
            Logger.log("abort update cube");
            dfuServiceController.abort();
        }
    }

    @Override
    public void startUpdate(String address) {
        Intrinsics.checkNotNullParameter(address, "bda");
        this.bda = address;
        // Builds the request with a fixed advertised device name, a 400 ms delay before each data
        // object is prepared, and buttonless entry into secure update enabled.
        final DfuServiceInitiator dfuServiceInitiator = new DfuServiceInitiator(address).setDeviceName("toioBLCCb0A").setPrepareDataObjectDelay(400L).setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
        // The firmware archive comes from the application's shared repository, and
        // SCOPE_APPLICATION limits the update to its application part.
        dfuServiceInitiator.setZip(ToioApplication.Companion.getToioRepository().getFirmwareZip());
        dfuServiceInitiator.setScope(DfuServiceInitiator.SCOPE_APPLICATION);
        Context context = this.context;
        // throwUninitializedProperty throws, so init must have run.
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mContext");
        }
        // The returned controller is kept so abort can cancel this run; a second startUpdate
        // overwrites it.
        this.dfuServiceController = dfuServiceInitiator.start(context, ToioCoreCubeDfuService.class);
    }

    public void startScan() {
        // An earlier scan still running ends here, so its time-out cannot end this one.
        if (scanSubscription != null) {
            scanSubscription.dispose();
        }
        RxBleClient rxBleClient = this.rxBleClient;
        if (rxBleClient == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mRxBleClient");
        }
        // Low-latency mode trades power for faster discovery.
        Observable scanResults = rxBleClient.scanBleDevices(new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build());
        Function1 filter = DfuServiceFilter.INSTANCE;
        // The filter runs before timeout, so advertisements that don't match never reset the
        // 15-second window. With no match for 15 seconds the stream fails with a timeout error,
        // which goes to OnScanError.
        scanResults = scanResults.filter((o) -> {
            return DfuUpdater.matchesFilter(filter, o);
        }).timeout(15L, TimeUnit.SECONDS);

        class OnScanSuccess extends Lambda implements Function1 {
            OnScanSuccess() {
                super(1);
            }

            /**
             * Disposes the scan at the first match so the listener gets one device per scan, then
             * hands it the device; throws if setListener was never called.
             */
            public final void handle(ScanResult result) {
                Logger.log("dfu scan success " + result + ".bleDevice.macAddress");
                Disposable scanSubscription = DfuUpdater.getScanSubscription(DfuUpdater.this);
                if (scanSubscription != null) {
                    scanSubscription.dispose();
                }
                DfuListener listener = DfuUpdater.getListener(DfuUpdater.this);
                if (listener == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mListner");
                }
                RxBleDevice scanDevice = result.getBleDevice();
                Intrinsics.checkNotNullExpressionValue(scanDevice, "getBleDevice(...)");
                listener.onDeviceFound(scanDevice);
            }

            @Override
            public Object invoke(Object scanResult) {
                handle((ScanResult) scanResult);
                return Unit.INSTANCE;
            }
        }

        // Wrapped in Consumers so the Kotlin-style handlers fit subscribe(onNext, onError).
        Function1 onScanSuccess = new OnScanSuccess();
        Consumer onNext = (o) -> {
            DfuUpdater.acceptNext(onScanSuccess, o);
        };

        class OnScanError extends Lambda implements Function1 {
            OnScanError() {
                super(1);
            }

            /**
             * Any scan error, including the timeout, ends the scan: the listener is told first,
             * then the subscription is disposed.
             */
            public final void handle(Throwable throwable) {
                Logger.log(throwable.toString());
                DfuListener listener = DfuUpdater.getListener(DfuUpdater.this);
                if (listener == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mListner");
                }
                listener.onScanFinished();
                Disposable scanSubscription = DfuUpdater.getScanSubscription(DfuUpdater.this);
                if (scanSubscription != null) {
                    scanSubscription.dispose();
                }
            }

            @Override
            public Object invoke(Object throwable) {
                handle((Throwable) throwable);
                return Unit.INSTANCE;
            }
        }

        Function1 onScanError = new OnScanError();
        Consumer onError = (o) -> {
            DfuUpdater.acceptError(onScanError, o);
        };
        // The field is assigned only after subscribe returns; from then on both callbacks dispose
        // this scan's subscription.
        scanSubscription = scanResults.subscribe(onNext, onError);
    }

    public void setListener(DfuListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listner");
        this.listener = listener;
    }

    /**
     * Returns the given address with its last byte incremented by one, wrapping from FF to 00.
     */
    public String nextMacAddress(String currentMacAddress) {
        Intrinsics.checkNotNullParameter(currentMacAddress, "bda");
        // Example: "AA:BB:CC:DD:EE:0A" splits into six parts; part 5 parses as hex 10, and adding
        // one gives 11.
        List list = StringsKt.split(currentMacAddress, new String[]{":"}, false, 0);
        long low = Long.parseLong((String) list.get(5), 16) + 1L;
        // A last byte of FF gives 256, which wraps to 0, so "...:EE:FF" becomes "...:EE:00" with
        // no carry into the earlier bytes.
        low = low == 256L ? 0L : low;
        String str = "";
        // The range 0..size-2 is inclusive, so with six parts bytes 0 to 4 are copied unchanged,
        // each followed by a colon; an address with fewer than six parts throws when part 5 is
        // read.
        Iterator iterator = (new IntRange(0, list.size() - 2)).iterator();

        while(iterator.hasNext()) {
            int i = ((IntIterator) iterator).nextInt();
            str = str + list.get(i) + ":";
        }

        // The new byte is padded to two hex digits and upper-cased, so 11 becomes "0B"; the
        // earlier bytes keep their original case.
        String hex = String.format("%02x", low);
        Intrinsics.checkNotNullExpressionValue(hex, "format(...)");
        String upperHex = hex.toUpperCase();
        Intrinsics.checkNotNullExpressionValue(upperHex, "toUpperCase(...)");
        return str + upperHex;
    }
}

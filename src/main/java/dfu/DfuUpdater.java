package dfu;

import android.content.Context;

import lang.NoResult;

import collections.IndexIterator;

import ble.BleClient;
import ble.ScanDevice;

import io.toio.android.update.ToioApplication;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import no.nordicsemi.android.dfu.DfuServiceController;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.ToioCoreCubeDfuService;

import scan.ScanResult;
import scan.ScanSettings;

import functional.UnaryFunction;

import runtime.FunctionBase;
import runtime.ParameterChecks;
import runtime.StringCompanion;

import app.update.rx.GattServiceSet;

import disposable.BleScanner;

import logging.Logger;

import callbacks.Consumer;

import text.Strings;

import ranges.IndexRange;

public final class DfuUpdater implements DfuController {
    private BleClient rxBleClient;
    private BleScanner scanSubscription;
    private DfuListener listener;
    private Context context;
    private DfuServiceController dfuServiceController;
    /**
     * Stays empty until startUpdate stores an address.
     */
    private String bda = "";

    /**
     * These static accessors let the local callback classes read the private fields.
     */
    public static final DfuListener getListener(DfuUpdater updater) {
        return updater.listener;
    }

    public static final BleScanner getScanSubscription(DfuUpdater updater) {
        return updater.scanSubscription;
    }

    /**
     * The filter must return a Boolean, or the cast fails.
     */
    private static final boolean matchesFilter(UnaryFunction filter, Object scanResult) {
        ParameterChecks.checkNotNullParameter(filter, "$tmp0");
        ParameterChecks.checkNotNullParameter(scanResult, "p0");
        return (Boolean) filter.invoke(scanResult);
    }

    private static final void acceptNext(UnaryFunction onNext, Object scanResult) {
        ParameterChecks.checkNotNullParameter(onNext, "$tmp0");
        onNext.invoke(scanResult);
    }

    private static final void acceptError(UnaryFunction onError, Object throwable) {
        ParameterChecks.checkNotNullParameter(onError, "$tmp0");
        onError.invoke(throwable);
    }

    @Override
    public void init(Context context) {
        ParameterChecks.checkNotNullParameter(context, "context");
        // A null client from create throws here instead of failing later.
        BleClient client = BleClient.create(context);
        ParameterChecks.checkNotNullValue(client, "create(...)");
        rxBleClient = client;
        this.context = context;
    }

    @Override
    public void abort() {
        // The field is read once, so the null check and the abort act on the same controller.
        DfuServiceController dfuServiceController = this.dfuServiceController;
        // Nothing happens when no update has started or it is already aborted.
        if (dfuServiceController != null && !dfuServiceController.isAborted()) {
            Logger.log("abort update cube");
            dfuServiceController.abort();
        }
    }

    @Override
    public void startUpdate(String address) {
        ParameterChecks.checkNotNullParameter(address, "bda");
        this.bda = address;
        // The data object delay is 400 ms.
        final DfuServiceInitiator dfuServiceInitiator = new DfuServiceInitiator(address).setDeviceName("toioBLCCb0A").setPrepareDataObjectDelay(400L).setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
        ToioApplication.ToioApplicationCompanion companion = ToioApplication.companion;
        // The firmware zip comes from the application instance and must be ready before this call.
        dfuServiceInitiator.setZip(companion.getInstance().getFirmwareZip());
        dfuServiceInitiator.setScope(2);
        Context context = this.context;
        // throwUninitializedProperty throws, so init must have run; the null assignment is never
        // reached.
        if (context == null) {
            ParameterChecks.throwUninitializedProperty("mContext");
            context = null;
        }
        this.dfuServiceController = dfuServiceInitiator.start(context, ToioCoreCubeDfuService.class);
    }

    public void startScan() {
        BleClient rxBleClient = this.rxBleClient;
        if (rxBleClient == null) {
            ParameterChecks.throwUninitializedProperty("mRxBleClient");
            rxBleClient = null;
        }
        GattServiceSet gattServiceSet = rxBleClient.scan(new ScanSettings.ScanSettingsBuilder().setScanMode(2).build());
        UnaryFunction filter = DfuServiceFilter.INSTANCE;
        // Only results advertising the DFU service pass, and the scan is limited to 15 seconds.
        gattServiceSet = gattServiceSet.filter((o) -> {
            return DfuUpdater.matchesFilter(filter, o);
        }).timeout(15L, TimeUnit.SECONDS);

        class OnScanSuccess extends FunctionBase implements UnaryFunction {
            OnScanSuccess() {
                super(1);
            }

            public final void handle(ScanResult result) {
                Logger.log("dfu scan success " + result + ".bleDevice.macAddress");
                BleScanner scanSubscription = DfuUpdater.getScanSubscription(DfuUpdater.this);
                // This can still be null if a result arrives before subscribe returns and the
                // field is assigned.
                if (scanSubscription != null) {
                    // The scan is disposed before the listener is told about the device.
                    scanSubscription.dispose();
                }
                DfuListener listener = DfuUpdater.getListener(DfuUpdater.this);
                if (listener == null) {
                    // setListener must be called before startScan, or the first callback throws
                    // here.
                    ParameterChecks.throwUninitializedProperty("mListner");
                    listener = null;
                }
                ScanDevice scanDevice = result.getBleDevice();
                ParameterChecks.checkNotNullValue(scanDevice, "getBleDevice(...)");
                listener.onDeviceFound(scanDevice);
            }

            @Override
            public Object invoke(Object scanResult) {
                handle((ScanResult) scanResult);
                return NoResult.INSTANCE;
            }
        }

        UnaryFunction onScanSuccess = new OnScanSuccess();
        Consumer onNext = (o) -> {
            DfuUpdater.acceptNext(onScanSuccess, o);
        };

        class OnScanError extends FunctionBase implements UnaryFunction {
            OnScanError() {
                super(1);
            }

            public final void handle(Throwable throwable) {
                Logger.log(throwable.toString());
                DfuListener listener = DfuUpdater.getListener(DfuUpdater.this);
                if (listener == null) {
                    ParameterChecks.throwUninitializedProperty("mListner");
                    listener = null;
                }
                // On error the listener is told first, then the scan is disposed.
                listener.onScanFinished();
                BleScanner scanSubscription = DfuUpdater.getScanSubscription(DfuUpdater.this);
                if (scanSubscription != null) {
                    scanSubscription.dispose();
                }
            }

            @Override
            public Object invoke(Object throwable) {
                handle((Throwable) throwable);
                return NoResult.INSTANCE;
            }
        }

        UnaryFunction onScanError = new OnScanError();
        Consumer onError = (o) -> {
            DfuUpdater.acceptError(onScanError, o);
        };
        scanSubscription = gattServiceSet.subscribe(onNext, onError);
    }

    public void setListener(DfuListener listner) {
        ParameterChecks.checkNotNullParameter(listner, "listner");
        listener = listner;
    }

    /**
     * Returns the given address with its last byte incremented by one, wrapping from FF to 00.
     */
    public String nextMacAddress(String currentMacAddress) {
        ParameterChecks.checkNotNullParameter(currentMacAddress, "bda");
        // The address needs at least six colon-separated parts, or list.get(5) throws. A non-hex
        // last part throws NumberFormatException.
        List list = Strings.split(currentMacAddress, new String[]{":"}, false, 0, 6, null);
        long low = Long.parseLong((String) list.get(5), 16) + 1L;
        // Only the last byte changes, with no carry: AA:BB:CC:DD:EE:FF gives AA:BB:CC:DD:EE:00.
        low = low == 256L ? 0L : low;
        String str = "";
        // The leading parts are copied unchanged, keeping their case, each followed by a colon.
        Iterator iterator = (new IndexRange(0, list.size() - 2)).iterator();

        while(iterator.hasNext()) {
            int i = ((IndexIterator) iterator).nextIndex();
            str = str + list.get(i) + ":";
        }

        StringCompanion stringCompanion = StringCompanion.INSTANCE;
        // The value is padded to two digits and uppercased: 10 becomes "0a" and then "0A".
        String hex = String.format("%02x", Arrays.copyOf(new Object[]{low}, 1));
        ParameterChecks.checkNotNullValue(hex, "format(...)");
        String upperHex = hex.toUpperCase();
        ParameterChecks.checkNotNullValue(upperHex, "toUpperCase(...)");
        return str + upperHex;
    }
}

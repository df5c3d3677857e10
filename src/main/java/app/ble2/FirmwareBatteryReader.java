/*
 * Scans for a device advertising either of two service UUIDs, connects to it, reads a firmware
 * version by notification and then a battery level, and reports both to the ScanCallback.
 * startScan reports the first match through onDeviceFound; connect runs connection, delayed GATT
 * step, version notification and battery read, then passes the battery byte and firmwareVersion to
 * onCubeFound. firmwareVersion is shared state written by the version step or by mapConnectError
 * before the result consumer reads it. init must run before startScan or connect.
 */
package app.ble2;

import android.content.Context;

import com.polidea.rxandroidble2.NotificationSetupMode;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;

import com.polidea.rxandroidble2.exceptions.BleGattException;

import java.nio.charset.Charset;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Ref.ObjectRef;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

import kotlin.text.Regex;

import com.polidea.rxandroidble2.scan.ScanSettings;

import logging.Logger;

import kotlin.collections.ArraysKt;

public final class FirmwareBatteryReader implements CubeController {
    private ScanCallback listener;
    private RxBleClient client;
    private Disposable scanSubscription;
    private Disposable batterySubscription;
    /**
     * Replaced on each connect by the parsed version or a fallback from mapConnectError.
     */
    private String firmwareVersion;

    public FirmwareBatteryReader() {
        firmwareVersion = "";
    }

    @Override
    public void init(Context context) {
        client = RxBleClient.create(context);
    }

    @Override
    public void setScanCallback(ScanCallback listener) {
        this.listener = listener;
    }

    @Override
    public void startScan() {
        // Low-latency scan keeping only matching results; 15 seconds without a match raises a
        // timeout error.
        scanSubscription = client.scanBleDevices(
                        new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build())
                .filter(res -> BatteryServiceFilter.INSTANCE.match(res))
                .timeout(15, TimeUnit.SECONDS)
                .subscribe(f -> {
                    Logger.log("scan result bda :" + f.getBleDevice().getMacAddress());
                    listener.onDeviceFound(f.getBleDevice());
                    // Only the first match is reported, since the scan is disposed right after it.
                    if (scanSubscription != null) {
                        scanSubscription.dispose();
                    }
                }, e -> {
                    if (scanSubscription != null) {
                        scanSubscription.dispose();
                    }
                    // Any error, including the timeout, is reported as the scan being finished.
                    listener.onScanFinished();
                    Logger.log(e.toString());
                });
    }

    @Override
    public void disconnect() {
        if (scanSubscription != null) {
            scanSubscription.dispose();
        }
    }

    @Override
    public void connect(RxBleDevice device) {
        // Set once the connection is up, then read by the version step to start the battery read.
        ObjectRef<RxBleConnection> connection = new ObjectRef<>();
        String bda = device.getBluetoothDevice().getAddress();
        GattCacheRefresher refreshAction = new GattCacheRefresher();
        ConnectGattAction gattAction = new ConnectGattAction(connection, refreshAction);
        // GATT_ERROR failures are retried after 500 ms, and the timeout sits after onErrorReturn,
        // so it also covers the mapped result.
        Observable<byte[]> observable = device.establishConnection(false)
                .retryWhen(errors -> ConnectRetryMapper.INSTANCE.invoke(errors))
                .flatMap(rxBleCon -> gattAction.invoke(rxBleCon))
                .flatMap(this::getNotifyObservable)
                .flatMap(version -> {
                    Logger.log("raw " + ArraysKt.joinToString(version, "", "", "", -1, "...", VersionByteMapper.INSTANCE));
                    // ASCII decode dropping the first two characters: five bytes give three
                    // characters, two bytes give empty, and fewer than two make substring throw.
                    firmwareVersion = new String(version, Charset.forName("US-ASCII")).substring(2);
                    if (firmwareVersion.length() <= 0) {
                        // mapConnectError turns this IllegalStateException into the 0.0.0 fallback
                        // result.
                        throw new IllegalStateException("FW version is empty");
                    } else {
                        Logger.log("FWversion " + firmwareVersion + " : raw " + ArraysKt.joinToString(version, "", "", "", -1, "...", RawByteMapper.INSTANCE));
                        return getBatteryObservable(connection.element);
                    }
                }).onErrorReturn(this::mapConnectError)
                .timeout(15, TimeUnit.SECONDS);

        // Throwables rethrown by mapConnectError and the timeout end here: logged, reported as
        // scan finished, subscription disposed.
        batterySubscription = observable.subscribe(getBatteryResultConsumer(bda),
                e -> {
                    Logger.logError(e);
                    listener.onScanFinished();
                    if (batterySubscription != null) {
                        batterySubscription.dispose();
                    }
                });
    }

    private Observable<byte[]> getBatteryObservable(RxBleConnection connection) {
        ObjectRef<Disposable> mGetBatteryDisposable = new ObjectRef<>();
        return Observable.create(emitter -> readBattery(mGetBatteryDisposable, connection, emitter));
    }

    private static void readBattery(ObjectRef<Disposable> mGetBatteryDisposable, RxBleConnection connection, ObservableEmitter<byte[]> emitter) {
        ObjectRef<Function1> readAction = new ObjectRef<>();
        // The action gets its own reference so the value handler can call it again for the single
        // retry.
        readAction.element = new BatteryReadAction(mGetBatteryDisposable, connection, readAction, emitter);
        readAction.element.invoke(Boolean.TRUE);
    }

    private Observable<byte[]> getNotifyObservable(RxBleConnection rxBleCon) {
        ObjectRef<Disposable> mNotifyDisposable = new ObjectRef<>();
        return Observable.create(emitter -> subscribeNotifications(mNotifyDisposable, rxBleCon, emitter));
    }

    private static void subscribeNotifications(ObjectRef<Disposable> mNotifyDisposable, RxBleConnection rxBleCon, ObservableEmitter<byte[]> emitter) {
        NotifyValueHandler notifyValue = new NotifyValueHandler(emitter, mNotifyDisposable);
        NotifyErrorHandler notifyError = new NotifyErrorHandler(emitter, mNotifyDisposable);
        // The first notified value completes the emitter and disposes this subscription.
        mNotifyDisposable.element = rxBleCon.setupNotification(UUID.fromString("10B201FF-5B3B-4571-9508-CF3EFCD7BBAE"), NotificationSetupMode.DEFAULT)
                .flatMap(notificationObservable -> (ObservableSource<byte[]>) NotificationPassThrough.INSTANCE.invoke(notificationObservable))
                .subscribe(value -> notifyValue.onNotifyValue(value), e -> notifyError.onNotifyError(e));

        WriteErrorHandler writeError = new WriteErrorHandler(emitter, mNotifyDisposable);
        // Written after the notification subscription exists; a write failure errors the emitter
        // and disposes that subscription.
        rxBleCon.writeCharacteristic(UUID.fromString("10B201FF-5B3B-4571-9508-CF3EFCD7BBAE"), new byte[]{2, 0}).subscribe(
                value -> WriteSuccessLogger.INSTANCE.logWriteSuccess(value),
                e -> writeError.onWriteError(e));
    }

    /**
     * Maps failures to a one-byte result so the chain completes: a GATT error mentioning
     * GATT_WRITE_NOT_PERMIT gives byte 1 and version -1.-1.-1; other GATT errors and any
     * IllegalStateException give byte -1 and version 0.0.0; GATT errors mentioning UNKNOWN and all
     * other throwables are rethrown unchanged.
     */
    private byte[] mapConnectError(Throwable throwable) {
        byte[] data;
        Logger.log("connect error: " + throwable);
        if (throwable instanceof BleGattException) {
            if (new Regex("GATT_WRITE_NOT_PERMIT").containsMatchIn(throwable.toString())) {
                firmwareVersion = "-1.-1.-1";
                data = new byte[]{1};
            } else {
                if (new Regex("UNKNOWN").containsMatchIn(throwable.toString())) {
                    //Throwable unknown
                    throw rethrowUnchecked(throwable);
                }

                firmwareVersion = "0.0.0";
                data = new byte[]{-1};
            }
        } else {
            if (!(throwable instanceof IllegalStateException)) {
                //Throwable unknown
                throw rethrowUnchecked(throwable);
            }

            firmwareVersion = "0.0.0";
            data = new byte[]{-1};
        }
        return data;
    }

    private Consumer<byte[]> getBatteryResultConsumer(String bda) {
        return data -> {
            // Only the first byte is reported; for a mapped error it is 1 or -1, sent as the text
            // "1" or "-1".
            Logger.log("getBattery : " + data[0]);
            if (batterySubscription != null) {
                batterySubscription.dispose();
            }
            listener.onCubeFound(String.valueOf(data[0]), firmwareVersion, bda);
        };
    }

    // Rethrows the given throwable as is, without wrapping checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

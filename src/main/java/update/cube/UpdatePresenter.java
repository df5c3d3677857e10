package update.cube;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.core.BasePresenter;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import io.toio.android.update.domain.model.ToioConfiguration;
import io.toio.android.update.domain.model.ToioLed;
import io.toio.android.update.domain.model.ToioUuid;

import kotlin.jvm.internal.Intrinsics;

import logging.Logger;

/**
 * Switches the cube at bda into its DFU bootloader over the configuration characteristic:
 * <ol>
 * <li>certification: write [CERTIFICATION_2, 0, key] (the key's Base64 bytes decoded) and wait for
 * the notification [CERTIFICATION2_RESULT_ID, 0, result];</li>
 * <li>the LED characteristic gets the DFU_CHANGE pattern;</li>
 * <li>write [BOOTLOADER, 0] and wait for [DFU_TRANSITION2_RESULT_ID, 0, result].</li>
 * </ol>
 * Each result must be RESULT_SUCCESS. Like the version request, a request is a command byte and a
 * zero byte, and an answer puts its payload after its id and a zero byte. The whole exchange,
 * connection included, must finish within 15 seconds. The cube then restarts as the bootloader at
 * the next address, which the view reports.
 */
public final class UpdatePresenter extends BasePresenter<UpdateView> {
    private static final UUID CONFIG_CHAR = UUID.fromString(ToioUuid.TOIO_CORE_CUBE_CONFIG_CHAR_UUID);
    private static final UUID LED_CHAR = UUID.fromString(ToioUuid.TOIO_CORE_CUBE_LED_CHAR_UUID);

    private final Context context;
    private final String bda;
    private Disposable connection;

    public UpdatePresenter(Context context, String bda) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(bda, "bda");
        this.context = context;
        this.bda = bda;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        getView().showProgress();
        // A restored screen does not switch a second time.
        if (!getView().wasDestroyPreFragment()) {
            switchToBootloader();
        }
    }

    /**
     * Drops the connection; the screen is left after a pause.
     */
    public void pause() {
        if (connection != null) {
            connection.dispose();
        }
    }

    private void switchToBootloader() {
        Handler handler = new Handler(context.getMainLooper());
        connection = RxBleClient.create(context).getBleDevice(bda).establishConnection(false)
                // GATT_ERROR (133) on connect is retried after 500 ms, as for the version read.
                .retryWhen(errors -> errors.flatMap(error -> error.toString().contains("GATT_ERROR")
                        ? Observable.timer(500L, TimeUnit.MILLISECONDS) : Observable.error(error)))
                .flatMapSingle(UpdatePresenter::exchange)
                .firstOrError()
                .timeout(15, TimeUnit.SECONDS)
                .subscribe(answer -> {
                    Logger.log("bootloader switch done: " + bda);
                    handler.post(() -> getView().reportUpdate());
                }, e -> {
                    Logger.logError(e);
                    handler.post(() -> getView().dismissUpdate());
                });
    }

    static Single<byte[]> exchange(RxBleConnection connection) {
        byte[] key = Base64.decode(ToioConfiguration.CERTIFICATION_KEY, Base64.DEFAULT);
        byte[] certification = new byte[key.length + 2];
        certification[0] = ToioConfiguration.CERTIFICATION_2;
        System.arraycopy(key, 0, certification, 2, key.length);
        // The notifications stay set up until the bootloader has answered.
        return connection.setupNotification(CONFIG_CHAR).flatMapSingle(answers ->
                request(connection, answers, certification, ToioConfiguration.CERTIFICATION2_RESULT_ID)
                        .flatMap(answer -> connection.writeCharacteristic(LED_CHAR, ToioLed.Companion.getDFU_CHANGE()))
                        .flatMap(written -> request(connection, answers,
                                new byte[]{ToioConfiguration.BOOTLOADER, 0}, ToioConfiguration.DFU_TRANSITION2_RESULT_ID)))
                .firstOrError();
    }

    /**
     * Writes command and waits for the answer with resultId; the answers are listened to before the
     * write, so an answer sent right after it is not missed. Other results fail the exchange.
     */
    private static Single<byte[]> request(RxBleConnection connection, Observable<byte[]> answers, byte[] command, int resultId) {
        return Observable.merge(
                        answers.filter(value -> value.length > 0 && (value[0] & 0xFF) == resultId),
                        connection.writeCharacteristic(CONFIG_CHAR, command).ignoreElement().<byte[]>toObservable())
                .firstOrError()
                .map(value -> {
                    if (value.length < 3 || value[2] != ToioConfiguration.RESULT_SUCCESS) {
                        throw new IllegalStateException("cube refused 0x" + Integer.toHexString(command[0] & 0xFF));
                    }
                    return value;
                });
    }
}

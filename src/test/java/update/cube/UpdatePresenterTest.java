/*
 * Drives UpdatePresenter.exchange against a fake RxBleConnection built as a dynamic proxy. The
 * fake records every write in order in written and pushes the cube's answer on a PublishSubject
 * while that write is still running. The tests check which commands are sent, and that a nonzero
 * bootloader result fails the exchange.
 */
package update.cube;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.polidea.rxandroidble2.RxBleConnection;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

import io.toio.android.update.domain.model.ToioLed;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class UpdatePresenterTest {
    private final List<byte[]> written = new ArrayList<>();

    /**
     * A cube that answers each config command at once, while the write is still running, with the
     * given result.
     */
    private RxBleConnection cube(int bootloaderResult) {
        PublishSubject<byte[]> answers = PublishSubject.create();
        return (RxBleConnection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{RxBleConnection.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("setupNotification")) {
                        // The notification stream emits the subject and then never completes, as a
                        // real notification setup stays open.
                        return Observable.just((Observable<byte[]>) answers).concatWith(Observable.never());
                    }
                    // Any other call is taken as a characteristic write whose value is the second
                    // argument.
                    byte[] value = (byte[]) args[1];
                    // The answer is pushed inside the write; a PublishSubject keeps no values, so
                    // this passes only if exchange already listens to notifications before
                    // writing.
                    return Single.fromCallable(() -> {
                        written.add(value);
                        if (value[0] == 0x20) answers.onNext(new byte[]{(byte) 0xA0, 0, 0});
                        // Only the two-byte bootloader command is answered, with the chosen result
                        // in byte 2.
                        if (value[0] == 0x21 && value.length == 2) answers.onNext(new byte[]{(byte) 0xA1, 0, (byte) bootloaderResult});
                        return value;
                    });
                });
    }

    @Test
    public void certifiesLightsAndSwitchesToTheBootloader() {
        UpdatePresenter.exchange(cube(0)).test().assertValueCount(1);

        // Certification, then the DFU LED pattern, then the bootloader command, in that order.
        assertEquals(3, written.size());
        assertEquals(0x20, written.get(0)[0]);
        assertArrayEquals(ToioLed.Companion.getDFU_CHANGE(), written.get(1));
        assertArrayEquals(new byte[]{0x21, 0}, written.get(2));
    }

    @Test
    public void aRefusedSwitchFails() {
        UpdatePresenter.exchange(cube(1)).test().assertError(IllegalStateException.class);
    }
}

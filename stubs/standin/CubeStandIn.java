/*
 * Stand-in for the robot cube, a device these machines lack. It advertises its service and name; on
 * its configuration characteristic it answers a request (a command byte and a zero byte) with the
 * command's id | 0x80, a zero byte and the payload: the version request with its version in ASCII,
 * the certification and the bootloader command with result 0. It serves its battery level, takes
 * the LED pattern, and after the bootloader command drops the link and comes back as its bootloader
 * at the next address (BootloaderStandIn).
 */
package standin;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class CubeStandIn extends BlePeer {
    static final String SERVICE = "10B20100-5B3B-4571-9508-CF3EFCD7BBAE";
    private static final String CONFIG = "10B201FF-5B3B-4571-9508-CF3EFCD7BBAE";
    private static final String BATTERY = "10B20108-5B3B-4571-9508-CF3EFCD7BBAE";
    private static final String LED = "10B20103-5B3B-4571-9508-CF3EFCD7BBAE";
    private static final int VERSION = 0x02;
    private static final int CERTIFICATION = 0x20;
    private static final int BOOTLOADER = 0x21;

    private final String version;
    private final int battery;
    private final BootloaderStandIn bootloader;
    private BluetoothGattCharacteristic config;

    public CubeStandIn(String address, String name, String version, int battery) {
        super(address, name);
        this.version = version;
        this.battery = battery;
        this.bootloader = new BootloaderStandIn(nextAddress(address), this);
    }

    public BootloaderStandIn bootloader() {
        return bootloader;
    }

    @Override
    protected byte[] advert() {
        return advert(UUID.fromString(SERVICE), name);
    }

    /** Flags, the complete list of one 128-bit service UUID (little-endian) and the complete name. */
    static byte[] advert(UUID service, String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{2, 0x01, 0x06, 17, 0x07});
        long[] halves = {service.getLeastSignificantBits(), service.getMostSignificantBits()};
        for (long half : halves) {
            for (int i = 0; i < 8; i++) {
                out.write((int) (half >>> (8 * i)));
            }
        }
        byte[] text = name.getBytes(StandardCharsets.US_ASCII);
        out.write(text.length + 1);
        out.write(0x09);
        out.writeBytes(text);
        return out.toByteArray();
    }

    @Override
    protected List<BluetoothGattService> services() {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        config = characteristic(service, CONFIG, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        characteristic(service, BATTERY, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .setValue(new byte[]{(byte) battery});
        characteristic(service, LED, BluetoothGattCharacteristic.PROPERTY_WRITE);
        return Collections.singletonList(service);
    }

    @Override
    protected void written(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (characteristic.getUuid().equals(UUID.fromString(LED))) {
            return;
        }
        int command = value[0] & 0xFF;
        if (command == VERSION) {
            byte[] text = version.getBytes(StandardCharsets.US_ASCII);
            byte[] answer = new byte[text.length + 2];
            answer[0] = (byte) (VERSION | 0x80);
            System.arraycopy(text, 0, answer, 2, text.length);
            notify(config, answer);
        } else if (command == CERTIFICATION) {
            notify(config, new byte[]{(byte) (CERTIFICATION | 0x80), 0, 0});
        } else if (command == BOOTLOADER) {
            notify(config, new byte[]{(byte) (BOOTLOADER | 0x80), 0, 0});
            dropLink();
            later(bootloader::inRange);
        }
    }

    /** The address after this one: the last byte plus one. */
    private static String nextAddress(String address) {
        int last = (Integer.parseInt(address.substring(address.length() - 2), 16) + 1) & 0xFF;
        return address.substring(0, address.length() - 2) + String.format("%02X", last);
    }
}

/*
 * Stand-in for the console (alone, or with a cartridge in it), a device these machines lack. It
 * advertises its name and, as service data (AD type 0x21) of its service, its product id; its four
 * version bytes and its advert format follow at bytes 40-44 of the record, in manufacturer data.
 * It takes the package transfer: headers and commands on its control characteristic, packet bodies
 * on its data characteristic. It answers a CRC request with the offset and CRC-16 of the body it
 * really received, keeps each block it receives by its address, answers "already have" for a block
 * it holds with the announced digest and for a region it received to its end, else "send", and
 * after "all done" reports success. Told to fail, it corrupts what it receives (a wrong CRC) or
 * drops the link at the next packet.
 */
package standin;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.bouncycastle.crypto.digests.Blake2sDigest;

public class ConsoleStandIn extends BlePeer {
    private static final String SERVICE = "440e0001-361f-4562-a4f0-8b40475d5d43";
    private static final String DATA = "440e0002-361f-4562-a4f0-8b40475d5d43";
    private static final String CONTROL = "440e0003-361f-4562-a4f0-8b40475d5d43";
    private static final String CONSOLE_ID = "31b69d3c1a";
    private static final int BLOCK = 0x01, PACKET = 0x02, CRC = 0x04, DONE = 0x05;
    private static final int REGION = 2, BLOCK_DATA = 3, REGION_END = 4;
    private static final int HAVE = 1, SEND = 2;

    public enum Fault { NONE, CRC, LINK }

    private final byte[] productId;
    /** The advert's version bytes 40-41 (a cartridge's version, a console's patch) and 42-43 (the console's). */
    private final int leading;
    private final int trailing;
    /** The stored image: each block by its address, and the regions received to their end. */
    private final Map<Long, byte[]> blocks = new TreeMap<>();
    private final Set<ByteBuffer> regions = new HashSet<>();
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    private BluetoothGattCharacteristic control;
    private Fault fault = Fault.NONE;
    private byte[] region;
    private long address;

    private ConsoleStandIn(String address, String name, String productId, int leading, int trailing) {
        super(address, name);
        this.productId = new byte[5];
        for (int i = 0; i < 5; i++) {
            this.productId[i] = (byte) Integer.parseInt(productId.substring(2 * i, 2 * i + 2), 16);
        }
        this.leading = leading;
        this.trailing = trailing;
    }

    /** A console of version major.minor.patch. */
    public static ConsoleStandIn console(String address, String name, int major, int minor, int patch) {
        return new ConsoleStandIn(address, name, CONSOLE_ID, patch, major << 12 | minor);
    }

    /** A cartridge (product id in hex) of version major.minor in a console of consoleMajor.consoleMinor. */
    public static ConsoleStandIn cartridge(String address, String name, String productId, int major, int minor,
            int consoleMajor, int consoleMinor) {
        return new ConsoleStandIn(address, name, productId, major << 12 | minor, consoleMajor << 12 | consoleMinor);
    }

    public void fail(Fault fault) {
        this.fault = fault;
    }

    /** The blocks received, by address. */
    public Map<Long, byte[]> blocks() {
        return blocks;
    }

    /**
     * Service data: the service UUID (little-endian), the product id and five more bytes; then
     * manufacturer data whose bytes 10-14 land at 40-44 of the record: the version bytes, each pair
     * little-endian with major << 12 | minor (a console's patch as it is), and advert format 2; the name.
     */
    @Override
    protected byte[] advert() {
        byte[] text = name.getBytes(StandardCharsets.US_ASCII);
        ByteBuffer record = ByteBuffer.allocate(46 + 2 + text.length).order(ByteOrder.LITTLE_ENDIAN);
        UUID service = UUID.fromString(SERVICE);
        record.put((byte) 27).put((byte) 0x21).putLong(service.getLeastSignificantBits())
                .putLong(service.getMostSignificantBits()).put(productId).put(new byte[5]);
        record.put((byte) 17).put((byte) 0xFF).put(new byte[10]).putShort((short) leading)
                .putShort((short) trailing).put((byte) 2).put((byte) 0);
        record.put((byte) (text.length + 1)).put((byte) 0x09).put(text);
        return record.array();
    }

    @Override
    protected List<BluetoothGattService> services() {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic(service, DATA, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        control = characteristic(service, CONTROL, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        return Collections.singletonList(service);
    }

    @Override
    protected void written(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (characteristic.getUuid().equals(UUID.fromString(DATA))) {
            if (fault == Fault.CRC) {
                value[0] ^= 0x55;
            }
            body.writeBytes(value);
            return;
        }
        ByteBuffer command = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
        int op = command.get();
        if (op == PACKET) {
            if (fault == Fault.LINK) {
                dropLink();
                return;
            }
            body.reset();
        } else if (op == CRC) {
            byte[] received = body.toByteArray();
            notify(control, ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN).put((byte) CRC)
                    .putShort((short) received.length).putShort((short) crc16(received)).array());
        } else if (op == BLOCK) {
            command.position(3);
            address = command.getInt() & 0xFFFFFFFFL;
            byte[] digest = Arrays.copyOfRange(value, value.length - 4, value.length);
            byte[] held = blocks.get(address);
            notify(control, new byte[]{BLOCK, (byte) (held != null && Arrays.equals(digest(held), digest) ? HAVE : SEND)});
        } else if (op == DONE) {
            done(command.get());
        }
    }

    /** The app's "operation complete" for a packet type or step, answered with status and type. */
    private void done(int type) {
        int status = HAVE;
        if (type == REGION) {
            region = body.toByteArray();
            status = regions.contains(ByteBuffer.wrap(region)) ? HAVE : SEND;
        } else if (type == BLOCK_DATA) {
            blocks.put(address, body.toByteArray());
        } else if (type == REGION_END) {
            regions.add(ByteBuffer.wrap(region));
        }
        notify(control, new byte[]{DONE, (byte) status, (byte) type});
    }

    /** CRC-16 (polynomial 0x1021, seed 0xFFFF). */
    private static int crc16(byte[] bytes) {
        int crc = 0xFFFF;
        for (byte b : bytes) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xFFFF;
        }
        return crc;
    }

    /** The 4-byte BLAKE2s digest by which blocks are announced. */
    private static byte[] digest(byte[] block) {
        Blake2sDigest blake = new Blake2sDigest(null, 4, null, null);
        blake.update(block, 0, block.length);
        byte[] out = new byte[4];
        blake.doFinal(out, 0);
        return out;
    }
}

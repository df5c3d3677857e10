/*
 * Stand-in for the cube's bootloader, the Secure DFU peer that the cube restarts as: service FE59
 * with its control point (write, notify) and packet characteristic (write without response). It
 * answers select, create, receipt notification, checksum and execute with the offset and CRC32 of
 * the bytes it really received, and keeps the image. The init packet (Nordic's protobuf) gives the
 * application's size: after the execute that completes it, the bootloader drops the link and
 * restarts as the cube. Told to refuse, it answers each data object's execute "operation failed".
 */
package standin;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.zip.CRC32;

public class BootloaderStandIn extends BlePeer {
    private static final String SERVICE = "0000fe59-0000-1000-8000-00805f9b34fb";
    private static final String CONTROL = "8ec90001-f315-4f60-9fb8-838830daea50";
    private static final String PACKET = "8ec90002-f315-4f60-9fb8-838830daea50";
    private static final int CREATE = 0x01, RECEIPT = 0x02, CHECKSUM = 0x03, EXECUTE = 0x04, SELECT = 0x06;
    private static final int RESPONSE = 0x60;
    private static final int SUCCESS = 0x01, NOT_SUPPORTED = 0x02, INVALID_OBJECT = 0x05, FAILED = 0x0A;
    private static final int COMMAND = 1, DATA = 2;
    private static final int[] MAX_SIZE = {0, 256, 4096};

    private final CubeStandIn cube;
    /** The bytes received of each object type, and how many of them were executed. */
    private final ByteArrayOutputStream[] received = {null, new ByteArrayOutputStream(), new ByteArrayOutputStream()};
    private final int[] executed = new int[3];
    private BluetoothGattCharacteristic control;
    private int type = COMMAND;
    private int receipts;
    private int packets;
    private long imageSize = -1;
    private boolean refusing;

    BootloaderStandIn(String address, CubeStandIn cube) {
        super(address, "toioBLCCb0A");
        this.cube = cube;
    }

    /** From now on, each data object's execute fails. */
    public void refuse() {
        refusing = true;
    }

    /** The application image received and executed so far. */
    public byte[] image() {
        return Arrays.copyOf(received[DATA].toByteArray(), executed[DATA]);
    }

    @Override
    protected byte[] advert() {
        return CubeStandIn.advert(UUID.fromString(SERVICE), name);
    }

    @Override
    protected List<BluetoothGattService> services() {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        control = characteristic(service, CONTROL, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        characteristic(service, PACKET, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        return Collections.singletonList(service);
    }

    @Override
    protected void written(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (characteristic.getUuid().equals(UUID.fromString(PACKET))) {
            received[type].writeBytes(value);
            if (receipts > 0 && ++packets % receipts == 0) {
                answer(CHECKSUM, SUCCESS, state(type, false));
            }
            return;
        }
        ByteBuffer command = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
        int op = command.get() & 0xFF;
        if (op == SELECT) {
            type = command.get();
            answer(op, SUCCESS, state(type, true));
        } else if (op == CREATE) {
            type = command.get();
            byte[] kept = Arrays.copyOf(received[type].toByteArray(), type == COMMAND ? 0 : executed[type]);
            received[type].reset();
            received[type].writeBytes(kept);
            executed[type] = kept.length;
            packets = 0;
            answer(op, SUCCESS, new byte[0]);
        } else if (op == RECEIPT) {
            receipts = command.getShort() & 0xFFFF;
            answer(op, SUCCESS, new byte[0]);
        } else if (op == CHECKSUM) {
            answer(op, SUCCESS, state(type, false));
        } else if (op == EXECUTE) {
            execute();
        } else {
            answer(op, NOT_SUPPORTED, new byte[0]);
        }
    }

    private void execute() {
        if (type == COMMAND) {
            try {
                imageSize = applicationSize(received[COMMAND].toByteArray());
            } catch (RuntimeException e) {
                answer(EXECUTE, INVALID_OBJECT, new byte[0]);
                return;
            }
        } else if (refusing) {
            answer(EXECUTE, FAILED, new byte[0]);
            return;
        }
        executed[type] = received[type].size();
        answer(EXECUTE, SUCCESS, new byte[0]);
        if (type == DATA && executed[DATA] == imageSize) {
            dropLink();
            later(cube::inRange);
        }
    }

    /** [max size,] offset and CRC32 of the bytes of this type received so far, little-endian. */
    private byte[] state(int type, boolean withMaxSize) {
        byte[] bytes = received[type].toByteArray();
        CRC32 crc = new CRC32();
        crc.update(bytes);
        ByteBuffer state = ByteBuffer.allocate(withMaxSize ? 12 : 8).order(ByteOrder.LITTLE_ENDIAN);
        if (withMaxSize) {
            state.putInt(MAX_SIZE[type]);
        }
        return state.putInt(bytes.length).putInt((int) crc.getValue()).array();
    }

    private void answer(int op, int result, byte[] payload) {
        byte[] answer = new byte[payload.length + 3];
        answer[0] = RESPONSE;
        answer[1] = (byte) op;
        answer[2] = (byte) result;
        System.arraycopy(payload, 0, answer, 3, payload.length);
        notify(control, answer);
    }

    /** Packet.command (or Packet.signed_command.command) -> Command.init -> InitCommand.app_size. */
    private static long applicationSize(byte[] packet) {
        byte[] command = (byte[]) field(packet, 1);
        if (command == null) {
            command = (byte[]) field((byte[]) field(packet, 2), 1);
        }
        return (Long) field((byte[]) field(command, 2), 7);
    }

    /** A field of a protobuf message: a varint as a Long, a length-delimited field as its bytes. */
    private static Object field(byte[] message, int number) {
        int[] at = {0};
        while (at[0] < message.length) {
            long key = varint(message, at);
            Object value = null;
            int wire = (int) (key & 7);
            if (wire == 0) {
                value = varint(message, at);
            } else if (wire == 2) {
                int length = (int) varint(message, at);
                value = Arrays.copyOfRange(message, at[0], at[0] + length);
                at[0] += length;
            } else {
                at[0] += wire == 1 ? 8 : 4;
            }
            if (key >>> 3 == number) {
                return value;
            }
        }
        return null;
    }

    private static long varint(byte[] bytes, int[] at) {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            byte next = bytes[at[0]++];
            value |= (long) (next & 0x7F) << shift;
            if (next >= 0) {
                return value;
            }
        }
    }
}

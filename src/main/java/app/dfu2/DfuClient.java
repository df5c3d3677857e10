/*
 * Drives a firmware transfer over one GATT service by queueing writes. Headers and one- or
 * two-byte control codes go to the 0003 characteristic, and packet bodies go to the 0002
 * characteristic in 20-byte slices. Each write is wrapped in a CommandQueue.Command, so nothing
 * reaches the device until the queue runs it. The callback registered in the constructor moves the
 * flow forward as responses arrive. The service must be set, which service discovery does, before
 * any queued command runs. A transfer then starts with startOperation, and responses walk entries
 * through sendNextRegion and chunks through sendNextBlock. state, packet and packetManager are
 * shared with that callback and are changed from inside queued commands.
 */
package app.dfu2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import app.gatt.CommandQueue;
import app.gatt.GattCallbackDispatcher;
import app.packet.ChunkStream;
import app.packet.MultiChunkPacket;
import app.pak.PakReader;
import logging.Logger;

import java.util.UUID;

public class DfuClient extends BaseClient {
    /**
     * Its command queue orders every write, and its callback list is where this client's response
     * handler is registered.
     */
    private GattCallbackDispatcher connection;
    /**
     * Written when a queued command executes, not when it is enqueued. The callback's
     * onCharacteristicWrite reads it to decide whether a data write needs a follow-up.
     */
    private State state;
    private BluetoothGattCallback gattCallback;

    /**
     * Null until setService; every queued command dereferences it when it runs. The callback also
     * reads it directly.
     */
    BluetoothGattService service;

    // Service UUID 440e0001-361f-4562-a4f0-8b40475d5d43 in little-endian byte order.
    public static final byte[] SERVICE_UUID_BYTES = {
            (byte) 0x43, (byte) 0x5d, (byte) 0x5d, (byte) 0x47, (byte) 0x40, (byte) 0x8b, (byte) 0xf0, (byte) 0xa4,
            (byte) 0x62, (byte) 0x45, (byte) 0x1f, (byte) 0x36, (byte) 0x01, (byte) 0x00, (byte) 0x0e, (byte) 0x44
    };
    /**
     * The chunk stream being sent within the current span; null or done makes sendNextBlock take
     * the next chunk from span.
     */
    public ChunkStream block;
    /** The packet whose body is being sent; sent again when the device's CRC does not match. */
    private PacketCodec.Packet packet;
    /**
     * Slices the current body and tracks its offset and CRC. The callback clears it after a CRC
     * match.
     */
    PacketManager packetManager;
    /**
     * The entries of the whole transfer. getIndex points one past the entry being sent.
     */
    public PakReader operation;
    /**
     * The entry being sent; replaced by each sendNextRegion and null once the operation has no
     * entries left.
     */
    public MultiChunkPacket span;

    /**
     * The callback is built around this instance, so responses on the connection come back into
     * this client's methods.
     */
    public DfuClient(GattCallbackDispatcher client, Context context) {
        this.connection = client;
        this.state = State.STATE_IDLE;
        this.gattCallback = new GattCallbackProvider(context, this).getCallback();
        connection.addCallback(gattCallback);
    }

    @Override
    public void reset() {
        // The callback is removed before the disconnect, so this client's response handling is out
        // of the way during teardown.
        connection.removeCallback(gattCallback);
        connection.disconnect();
        disableNotifications();

        this.state = State.STATE_IDLE;
        this.operation = null;
        this.span = null;
        this.block = null;
    }

    public State getState() {
        return state;
    }

    public GattCallbackDispatcher getConnection() {
        return connection;
    }

    protected enum State {
        STATE_IDLE,
        STATE_SEND_DATA,
        STATE_SENT_CRC,
        STATE_SEND_BLOCK_DATA
    };

    /**
     * Counts every chunk of the entries before the current one, plus the done chunks of the
     * current one. Example: index 3 and totals 10, 8, 6, with 2 done in the third, gives 10 + 8 +
     * 2 = 20. Index 0 gives 0.
     */
    public int getDoneChunks(){
        if (operation == null){
            return 0;
        }
        int total = 0;
        for (int i = 0; i < operation.getIndex() - 1; i++) {
            MultiChunkPacket entry = operation.getEntries().get(i);
            total += entry.getTotalChunks();
        }
        if (operation.getIndex() > 0){
            MultiChunkPacket entry = operation.getEntries().get(operation.getIndex() - 1);
            total += entry.getDoneChunks();
        }
        return total;
    }

    /**
     * Sums the chunk totals of all entries, whether or not they have been sent; it is the
     * denominator for progress.
     */
    public int getTotalChunks(){
        if (operation == null){
            return 0;
        }
        int total = 0;
        for (MultiChunkPacket entry : operation.getEntries()) {
            total += entry.getTotalChunks();
        }
        return total;
    }

    /**
     * Resends the stored packet's header and body. sendCommand builds a fresh PacketManager, so
     * the offset and CRC restart from zero.
     */
    public boolean resendPacket() {
        state = State.STATE_SEND_BLOCK_DATA;
        return sendCommand(packet);
    }

    // The header goes to the control characteristic; a body, if present, follows in 20-byte packets.
    public boolean sendCommand(PacketCodec.Packet encoded) {
        // With no header nothing is queued, and the body is not sent either.
        final byte[] header = encoded.getHeader();
        if (header == null) {
            return false;
        }
        boolean result = connection.getCommandQueue().enqueue(new CommandQueue.Command(connection) {
            @Override
            public boolean execute() {
                Logger.info("send command");
                BluetoothGattCharacteristic ch = service.getCharacteristic(UUID.fromString("440e0003-361f-4562-a4f0-8b40475d5d43"));
                ch.setValue(header);
                if (dispatcher.getGatt() == null) {
                    return false;
                }
                return dispatcher.getGatt().writeCharacteristic(ch);
            }
        });
        final byte[] body = encoded.getPayload();
        // The body is queued only if the header was. Only the first slice is queued here;
        // onCharacteristicWrite queues each later slice after the previous write succeeds. For
        // example, 45 bytes go out as 20, 20 and 5.
        if(body != null && result) {
            packet = encoded;
            packetManager = new PacketManager(encoded.getType(), body, 20);
            result = sendDataPacket();
        }
        return result;
    }

    /**
     * The single byte 0x04 asks the device for its offset and CRC, and the callback checks the
     * answer against packetManager.
     */
    public boolean sendCrc() {
        boolean result = connection.getCommandQueue().enqueue(new CommandQueue.Command(connection) {
            @Override
            public boolean execute() {
                Logger.info("send data");
                if (dispatcher.getGatt() == null) {
                    return false;
                }
                BluetoothGattCharacteristic ch = service.getCharacteristic(UUID.fromString("440e0003-361f-4562-a4f0-8b40475d5d43"));
                ch.setValue(new byte[]{0x04});
                // Set before the write, so the write confirmation no longer chains data slices.
                state = State.STATE_SENT_CRC;
                return dispatcher.getGatt().writeCharacteristic(ch);

            }
        });
        if (!result) {
            Logger.error("send crc fails");
        }
        return result;

    }

    /**
     * The slice is taken when the command executes, not when it is queued. A queued data command
     * therefore always sends the next unsent slice.
     */
    public boolean sendDataPacket() {
        boolean result = connection.getCommandQueue().enqueue(new CommandQueue.Command(connection) {
            @Override
            public boolean execute() {
                BluetoothGattCharacteristic ch = service.getCharacteristic(UUID.fromString("440e0002-361f-4562-a4f0-8b40475d5d43"));
                ch.setValue(packetManager.nextPacket());
                // STATE_SEND_DATA makes the write confirmation queue either the next slice or the
                // CRC request.
                state = State.STATE_SEND_DATA;
                if (dispatcher.getGatt() == null) {
                    return false;
                }
                return dispatcher.getGatt().writeCharacteristic(ch);
            }
        });

        if (!result) {
            Logger.error("send data fails");
        }
        return result;
    }

    /**
     * Writes 0x05 followed by the low byte of type. For example, type 0x104 becomes {0x05, 0x04}.
     * The callback sends PacketManager's type after a CRC match, and the span and region helpers
     * send 0x04 and 0x05.
     */
    protected boolean sendOperationComplete(int type) {
        return connection.getCommandQueue().enqueue(new CommandQueue.Command(connection) {
            @Override
            public boolean execute() {
                Logger.info("send op complete");
                if (dispatcher.getGatt() == null) {
                    return false;
                }
                BluetoothGattCharacteristic ch = service.getCharacteristic(UUID.fromString("440e0003-361f-4562-a4f0-8b40475d5d43"));
                byte[] bytes = {(byte) 0x05, (byte) (type & 0xff)};
                ch.setValue(bytes);
                return dispatcher.getGatt().writeCharacteristic(ch);
            }
        });
    }

    /**
     * Sends the summary packet. The device's operation-complete response of type 0x1 then leads to
     * sendNextRegion. A null operation only clears the field.
     */
    public void startOperation(PakReader operation) {
        this.operation = operation;
        if (operation != null) {
            sendCommand(operation.getSummary());
        }
    }

    protected boolean sendRegionComplete() {
        return sendOperationComplete(0x05);
    }

    /**
     * Sent after an OK block response; it sends the block's data packet, as opposed to the block
     * header that sendNextBlock sends.
     */
    public boolean sendBlockData() {
        if (block == null) {
            return false;
        }
        return sendCommand(block.toPacket());
    }

    /**
     * When there is no block or the block is done, a finished span ends with sendSpanEnd and
     * otherwise supplies the next chunk. span must be non-null on that path.
     */
    public boolean sendNextBlock() {
        if (block == null || block.isDone()) {
            Logger.debug("span end");
            if (span.isDone()) {
                return sendSpanEnd();
            }
            block = span.nextChunk();
        }
        Logger.debug("send span start");
        state = State.STATE_SEND_BLOCK_DATA;
        if (block == null) {
            return false;
        }
        return sendCommand(block);
    }

    protected boolean sendSpanEnd() {
        return sendOperationComplete(0x04);
    }

    /**
     * operation must be non-null. Running out of entries ends the region with the 0x05 complete
     * code. Otherwise the new entry's own header is sent, and its response decides whether its
     * chunks are sent or skipped.
     */
    public boolean sendNextRegion(){
        span = operation.nextEntry();
        if(span == null){
            Logger.info("-------------resion end-------------");
            return sendRegionComplete();
        }else {
            Logger.info("-------------resion start-------------");
            return sendCommand(span);
        }
    }
    public void setService(BluetoothGattService service) {
        this.service = service;
    }
    /**
     * Does nothing without a service. The command turns local notifications off and writes the
     * disable value to the 0x2902 descriptor. It then releases the queue itself and reports
     * success, because onDescriptorWrite does not release it.
     */
    public void disableNotifications() {
        if (service == null) {
            return;
        }
        connection.getCommandQueue().enqueue(new CommandQueue.Command(connection) {
            @Override
            public boolean execute() {
                Logger.debug("releasing notifications");
                BluetoothGattCharacteristic ch = service.getCharacteristic(UUID.fromString("440e0003-361f-4562-a4f0-8b40475d5d43"));
                if (dispatcher.getGatt() == null) {
                    return false;
                }
                if (!dispatcher.getGatt().setCharacteristicNotification(ch, false)) {
                    Logger.debug("set rx notification failed");
                    return false;
                }
                BluetoothGattDescriptor descriptor = ch.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                }
                BluetoothGatt gatt = dispatcher.getGatt();
                if (gatt != null) {
                    gatt.writeDescriptor(descriptor);
                }
                CommandQueue queue = dispatcher.getCommandQueue();
                if (queue != null) {
                    queue.releaseCommand();
                }
                return true;
            }
        });
    }


}

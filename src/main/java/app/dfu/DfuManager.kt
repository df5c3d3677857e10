/*
 * Coordinates a firmware update of one Bluetooth LE device. setFirmware buffers the package stream
 * and parses it into mToioPackage, which matchesProductId and startTransfer read later, so it must
 * run first. connect keeps at most one BleClient, queues its connection, and the listener clears
 * that client on disconnect or error. startTransfer looks up the update service on the connected
 * client and hands it the parsed package, and abort resets that service and disconnects.
 */
package app.dfu

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.ble.BleClient
import app.dfu2.DfuClient
import app.dfu2.DfuStatus
import app.gatt.CommandQueue
import app.gatt.GattCallbackDispatcher
import logging.Logger
import app.pak.MugAdvertParser
import app.pak.PakReader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.IOException
import java.io.InputStream

class DfuManager(private val context: Context) {
    private var client: BleClient? = null
    private lateinit var mToioPackage: PakReader
    private var dfuClient: DfuClient? = null

    // Reads the whole stream into memory and returns its size together with a stream over the bytes
    private fun readPackage(stream: InputStream): Pair<Int, DataInputStream> {
        var packageStream = ByteArrayOutputStream()
        val buf = ByteArray(32 * 1024)
        var readSize = 0

        while (true) {
            val readByte = stream.read(buf, 0, buf.size)
            if (readByte == -1) {
                break
            }

            // Only the readByte bytes actually filled are counted and copied, so reads of 32768
            // and then 100 bytes give readSize 32868, which equals bytes.size; an empty stream
            // gives 0.
            readSize += readByte
            packageStream.write(buf, 0, readByte)
        }

        val bytes = packageStream.toByteArray()
        Logger.info("package size = %d".format(readSize))
        return Pair(readSize, DataInputStream(ByteArrayInputStream(bytes)))
    }

    /**
     * The reset only happens once startTransfer has set dfuClient; client is not cleared here but
     * by the listener's onDisconnected.
     */
    fun abort() {
        dfuClient?.let {
            Logger.debug("abort update cartridge")
            it.reset()
        }
        client?.disconnect()
    }

    fun isSupportedDevice(data: ByteArray): Boolean {
        return MugAdvertParser().hasValidUuid(data)
    }

    fun matchesProductId(data: ByteArray) : Boolean{
        // Requires setFirmware first, or the lateinit mToioPackage throws.
        val productId = mToioPackage.getSummary().productId
        return MugAdvertParser().matchesProduct(data, productId)
    }

    fun connect(bleDevice: BluetoothDevice) {
        val newClient = BleClient(context, bleDevice)
        // A client still held, until onDisconnected or onError clears it, blocks a second
        // connection; the call then only logs and returns.
        if (client != null) {
            Logger.error("ClientManager busy")
            return
        }
        client = newClient

        newClient.setListener(object : GattCallbackDispatcher.ConnectionListener {
            override fun onServicesReady() {
                Logger.info("on connect called")
            }

            override fun onDisconnected() {
                Logger.info("on disconnect called")
                client = null
            }

            override fun onError(message: String, errorCode: Int, dispatcher: GattCallbackDispatcher) {
                Logger.error("Error called")
                Logger.error(message)
                client = null

                // Only error code 133 leads to the broadcast; any other error just logs and clears
                // the client.
                if (errorCode != 133) {
                    return
                }

                // Blocks the thread running this callback for 5000 ms before broadcasting.
                Thread.sleep(5000L)

                val intent: Intent = Intent("io.toio.android.romupdatetool.intents.ACTION_DFU_ERROR")
                intent.putExtra("cause", "${DfuStatus.OTHERES}")
                intent.putExtra("operation_type", "operationType")
                intent.putExtra("description", "status 133")

                // A local broadcast reaches only receivers registered with LocalBroadcastManager
                // in this process.
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }

        })

        Logger.info("command queued")
        // The actual connect runs when the command queue executes this command, not during this
        // call.
        newClient.enqueue(object : CommandQueue.Command(newClient.dispatcher()) {
            override fun execute(): Boolean {
                newClient.connect(context)
                return true
            }
        })
    }

    fun isConsole(data: ByteArray): Boolean {
        return MugAdvertParser().isTargetProduct(data)
    }

    @Throws(IOException::class)
    fun setFirmware(firmware: InputStream) {
        // Order matters: the buffered bytes are loaded into the reader before PakReader parses
        // them, and start runs only after parsing; a repeated call replaces the previous package.
        val dataReader = DataReader()
        val (size, data) = readPackage(firmware)
        dataReader.load(data, size)
        mToioPackage = PakReader()
        mToioPackage.read(dataReader)
        dataReader.start()
    }

    fun startTransfer() {
        Logger.debug("setnd package start")
        // client!! throws if no connection is held, and the cast throws if the returned service is
        // not a DfuClient; dfuClient is kept so abort can reset it.
        dfuClient = client!!.getService("440e0001-361f-4562-a4f0-8b40475d5d43") as DfuClient
        dfuClient!!.getConnection().setHighPriority(true)
        dfuClient!!.startOperation(mToioPackage)
    }
}

/*
 * Runs one cartridge firmware update on screen. The presenter is built around the application's
 * CartridgeScanner. onViewCreated registers a local-broadcast receiver for DFU progress and
 * results, plus platform receivers for Bluetooth link and adapter changes. Done, error,
 * ACL-disconnect and adapter-off events become presenter calls and UpdateListener callbacks to the
 * host activity. The flags success, pendingError and paused are shared between the receivers and
 * the lifecycle methods. A result that arrives while the fragment is not resumed is delivered on
 * the next onResume. If the fragment is paused at that moment, a notification service is also
 * started. Saved state lets a recreated fragment report a result instead of registering again.
 */
package io.toio.android.update.presentation.presenter.update.cartridge

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.cartridge.update.CartridgeScanner
import app.core.BaseFragment
import app.core.BuildFlavor
import app.dfu2.DfuStatus
import logging.Logger
import app.update.presenter.CartridgeUpdatePresenter
import app.update.presenter.CartridgeUpdateView
import app.update.presenter.UpdateListener
import io.toio.android.update.BuildConfig
import io.toio.android.update.R
import io.toio.android.update.ToioApplication
import io.toio.android.update.domain.model.ToioType
import io.toio.android.update.presentation.presenter.service.UpdateResultNotificationService

/**
 * CartridgeUpdateFragment
 */
class CartridgeUpdateFragment : BaseFragment<CartridgeUpdateView, CartridgeUpdatePresenter>(),
    CartridgeUpdateView {

    companion object {
        private const val ARG_TOIO_TYPE = "cartridge console toio type update fragment"
        private const val ARG_BDA = "CARTRIDGE UPDATE BDA"

        /***
         * 引数のキーを外部から参照するための定義
         */
        val toioTypeArgKey = ARG_TOIO_TYPE
        /**
         * Public copies of the private argument keys, so other code can read this fragment's
         * arguments.
         */
        val bdaArgKey = ARG_BDA

        /**
         * The device address from the Activity arrives here as bda. A String is Serializable, so
         * putSerializable accepts it.
         */
        fun newInstance(bda: String, toioType: ToioType): CartridgeUpdateFragment {

            // Both values travel in the arguments bundle. createPresenter reads ARG_TOIO_TYPE back
            // with a cast to ToioType.
            return CartridgeUpdateFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_BDA, bda)
                    putSerializable(ARG_TOIO_TYPE, toioType)
                }
            }
        }
    }

    /**
     * Wraps the CartridgeScanner that createPresenter takes from the application's creator and
     * hands to the presenter.
     */
    class UpdateHolder(val update: CartridgeScanner)

    /**
     * The host activity, set in onAttach; every success or failure screen change goes through it.
     */
    private lateinit var mListner: UpdateListener
    /**
     * Non-null only after registerReceivers has run, which is how unregisterReceivers decides
     * whether there is anything to remove.
     */
    private var actionReceiver: BroadcastReceiver? = null
    private var bluetoothReceiver: BluetoothStateReceiver? = null

    /**
     * True between onPause and onResume; startNotificationService does nothing unless this is
     * true.
     */
    private var paused = false
    /**
     * The last percentage received from ACTION_REGION_PROGRESS. It defaults to 0 when the extra is
     * absent.
     */
    private var progress: Int = 0
    /**
     * Restored from DESTROY_KEY, so it is true only when the fragment was rebuilt from saved
     * state.
     */
    private var wasDestroyed = false
    private var success = false
    /**
     * Set by any error path; while it stays true, each onResume shows the error screen again.
     */
    private var pendingError = false
    private val DESTROY_KEY = "IS_DESTROY_UPDATE_FRAGMENT"
    private val SUCCESS_KEY = "IS_SUCCESS"
    /**
     * The bundle from the most recent onSaveInstanceState. A DFU success that arrives after the
     * save is also written into this same bundle.
     */
    private var savedState: Bundle? = null
    private var progressBar: ProgressBar? = null
    /**
     * Assigned in createPresenter, so the receivers and onResume rely on the presenter having been
     * created before they read it.
     */
    private lateinit var mToioType: ToioType

    // ->Presenter-Create

    override fun createPresenter(): CartridgeUpdatePresenter {
        // toioType
        mToioType = requireArguments().getSerializable(ARG_TOIO_TYPE) as ToioType

        // The lazy delegate is read on the next line, so the application's creator is queried
        // once, right here, and its scanner is passed to the presenter.
        return CartridgeUpdatePresenter(viewContext(), mToioType).apply {
            val updateHolder: UpdateHolder by lazy {
                (requireActivity().applicationContext as ToioApplication).creator.cartridgeUpdate
            }
            setCartridgeUpdate(updateHolder.update)
        }
    }

    // ->View-Create

    override fun createView(): CartridgeUpdateView {
        return this
    }

    // Attach

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host must implement UpdateListener; any other host fails at attach time.
        mListner = if (context is UpdateListener) {
            context
        } else {
            throw RuntimeException("$context must implement OnFragmentChangeCartridgeUpdateListener")
        }
    }

    override fun getLayoutId() = R.layout.fragment_update_target

    // 指定部分を太字にする

    private fun buildBoldSpan(text: String, target: String): SpannableString {
        val boldSpan = StyleSpan(Typeface.BOLD)
        val boldText = SpannableString(text)
        // Only the first exact-case match is bolded. For text "abc XYZ def" and target "XYZ",
        // start is 4 and end is 7. The target must occur in the text: when it is missing, indexOf
        // gives -1 and setSpan rejects that range.
        val startIndex = text.indexOf(target, ignoreCase = false)
        boldText.setSpan(
            boldSpan,
            startIndex,
            startIndex + target.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        return boldText
    }

    // 一時停止中のみ結果通知サービスを起動する
    private fun startNotificationService(notificationId: Int) {
        // Results that arrive while in the foreground are shown on screen. The service is started
        // only when the fragment is paused, with id 300 for success and 400 for failure.
        if (!paused) {
            return
        }

        val intent = Intent(viewContext(), UpdateResultNotificationService::class.java)
        intent.putExtra("io.toio.android.update.domain.usecase.notification.EXTRA_NOTIFICATION_ID",
            notificationId
        )
        viewContext().startForegroundService(intent)
    }

    private fun registerReceivers() {

        // Also marks the receivers as registered for unregisterReceivers.
        actionReceiver = ReceiveActions()

        // LocalBroadcastルート
        val intentFilter = IntentFilter()
        intentFilter.addAction("io.toio.android.romupdatetool.intents.ACTION_DFU_DONE")
        intentFilter.addAction("io.toio.android.romupdatetool.intents.ACTION_DFU_ERROR")
        intentFilter.addAction("io.toio.android.romupdatetool.intents.ACTION_CLIENT_FOUND")
        // This action and ACTION_CONNECTION match no branch in ReceiveActions; they only reach the
        // final log line.
        intentFilter.addAction("io.toio.android.readUpdateFile.cartridge.ble.client.mugdfu.CONTROL")
        intentFilter.addAction("io.toio.android.romupdatetool.intents.ACTION_CONNECTION")
        intentFilter.addAction("io.toio.android.romupdatetool.intents.ACTION_REGION_PROGRESS")

        // ローカルブロードキャストの受信登録
        LocalBroadcastManager.getInstance(viewContext())
            .registerReceiver(actionReceiver as ReceiveActions, intentFilter)

        // Bluetooth状態のBroadcast受信登録
        bluetoothReceiver = BluetoothStateReceiver()
        val bluetoothStateFilter = IntentFilter()
        bluetoothStateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        bluetoothStateFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
        bluetoothStateFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        bluetoothStateFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        // The Bluetooth receivers go through the activity's system registration, not
        // LocalBroadcastManager, because these broadcasts come from the platform.
        requireActivity().registerReceiver(bluetoothReceiver, bluetoothStateFilter)

        val stateFilter = IntentFilter()
        stateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        // A second receiver for adapter state; BluetoothStateReceiver only logs this action, and
        // stateReceiver is the one that acts on it.
        requireActivity().registerReceiver(stateReceiver, stateFilter)
    }

    private val stateReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        // Bluetoothがオフになった場合はエラーとして扱う
        override fun onReceive(context: Context, intent: Intent) {
            val action: String? = intent.action
            if (BluetoothAdapter.ACTION_STATE_CHANGED == action) {
                val state = intent.getIntExtra(
                    BluetoothAdapter.EXTRA_STATE,
                    -1
                )
                // Only STATE_OFF counts as a failure; turning-on or turning-off states and the -1
                // default are ignored.
                if (state == BluetoothAdapter.STATE_OFF) {
                    presenter.updateError(
                        DfuStatus.ILLEGAL_BLUETOOTH_STATE.toString(), "", ""
                    ) // 状態： BLEオフ
                    pendingError = true
                    startNotificationService(400)
                    // If the fragment is not resumed, the failure is shown later by onResume
                    // through pendingError.
                    if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                        mListner.onUpdateFailed(mToioType)
                    }
                }
            }
        }
    }

    // DFUの進捗・結果を受け取るReceiver

    private inner class ReceiveActions : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {

            val action: String? = intent.action

            when (action) {
                "io.toio.android.romupdatetool.intents.ACTION_DFU_DONE" -> {
                    Logger.info("cartridge dfu done")
                    // Unregistering first stops any later broadcasts from this run, such as a
                    // disconnect at the end of the transfer, from reporting an error over the
                    // success.
                    unregisterReceivers()
                    presenter.reportSuccess()
                    // 直後に成功フラグ
                    success = true
                    // 再生成後の復帰用
                    savedState?.putBoolean(SUCCESS_KEY, success)
                    // Id 300 marks success; the call does nothing unless the fragment is paused.
                    startNotificationService(300)
                    // If the fragment is not resumed, onResume sees success as true and shows the
                    // success screen then.
                    if (lifecycle.currentState === Lifecycle.State.RESUMED) {
                        Logger.info("action dfu done!!")
                        mListner.onUpdateSucceeded(mToioType)
                    }
                }
                "io.toio.android.romupdatetool.intents.ACTION_DFU_ERROR" -> {
                    Logger.info("dfu error")
                    val cause = intent.getStringExtra("cause")
                    val operationType = intent.getStringExtra("operation_type")
                    val description = intent.getStringExtra("description")
                    unregisterReceivers()
                    // The error broadcast must carry all three string extras; a missing one throws
                    // here before the error is recorded.
                    presenter.updateError(cause!!, operationType!!, description!!)
                    pendingError = true
                    startNotificationService(400)
                    if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                        mListner.onUpdateFailed(mToioType)
                    }
                }

                "io.toio.android.romupdatetool.intents.ACTION_CLIENT_FOUND" -> {
                    Logger.info("sendpackage")
                    // Reaching a client triggers sending the update package through the presenter.
                    presenter.sendPackage()
                }
                "io.toio.android.romupdatetool.intents.ACTION_REGION_PROGRESS" -> {
                    progress = intent.getIntExtra(
                        "io.toio.android.readUpdateFile.cartridge.ble.client.mugdfu.EXTRA_PROGRESS", 0
                    )
                    var progressIntent =
                        Intent("io.toio.android.update.presentation.presenter.service.NOTIFICATION_PROGRESS")
                    progressIntent.putExtra(
                        "io.toio.android.update.presentation.presenter.service.EXTRA_PROGRESS",
                        progress
                    )
                    // Passes the same percentage on to the notification service's progress action,
                    // then moves the on-screen bar.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(progressIntent)
                    progressBar?.progress = progress
                }
            }

            // Runs for every received action, including the ones that have no branch above.
            Logger.info(action)
        }
    }

    private inner class BluetoothStateReceiver : BroadcastReceiver() {
        // Bluetooth接続状態の変化
        override fun onReceive(context: Context, intent: Intent) {
            val action: String = intent.action!!
            Logger.info("action:$action")
            // A dropped link is reported as a DISCONNECT error, with empty operation type and
            // description.
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED == action) {
                presenter.updateError(
                    DfuStatus.DISCONNECT.toString(), "", ""
                ) // 状態：切断

                pendingError = true
                startNotificationService(400)
                if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                    mListner.onUpdateFailed(mToioType)
                }
                Logger.info("acl disconnected")
            }

            // These two actions are only logged. Adapter power-off is handled by stateReceiver.
            if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED == action) {
                val connectionState = intent.getIntExtra(
                    BluetoothAdapter.EXTRA_CONNECTION_STATE,
                    BluetoothAdapter.STATE_DISCONNECTING
                )
                Logger.info("state:$connectionState")
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED == action) {
                Logger.info("state changed")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Tells the notification service to stop whenever this fragment is destroyed, whatever the
        // result.
        val intent = Intent("io.toio.android.update.presentation.presenter.service.STOP_SERVICE")
        LocalBroadcastManager.getInstance(viewContext()).sendBroadcast(intent)

        unregisterReceivers()
        // Aborts the presenter's work after the receivers are removed, so no further events arrive
        // while it shuts down.
        presenter.abort()
    }

    /**
     * Called after a DFU done or error broadcast, and again from onDestroy.
     */
    fun unregisterReceivers() {
        // The receivers are registered from onViewCreated, so until then there is nothing to
        // unregister. onDestroy runs after the view is gone, so the view cannot tell.
        if (actionReceiver == null) {
            return
        }

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, as on a second call. The exception is logged and not rethrown.
        try {
            requireActivity().unregisterReceiver(bluetoothReceiver)
            requireActivity().unregisterReceiver(stateReceiver)
            LocalBroadcastManager.getInstance(viewContext()).unregisterReceiver(actionReceiver as ReceiveActions)
        } catch (e: IllegalArgumentException) {
            Logger.error(e)

        }
    }

    /**
     * requireActivity throws IllegalStateException when the fragment is not attached, so callers
     * must run while attached.
     */
    fun viewContext(): Context {
        return requireActivity()
    }

    // Resume
    override fun onResume() {
        super.onResume()
        // Clears every notification this app has posted, including result notifications from
        // startNotificationService.
        NotificationManagerCompat.from(viewContext()).cancelAll()

        paused = false

        // Delivers a result that arrived while the fragment was not resumed. Neither flag is
        // cleared here, so each resume calls the listener again.
        if (success) {
            mListner.onUpdateSucceeded(mToioType)
        }

        if (pendingError) {
            mListner.onUpdateFailed(mToioType)
        }
    }

    // Pause
    override fun onPause() {
        super.onPause()

        paused = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Keeps the bundle so ReceiveActions can update SUCCESS_KEY in it later.
        savedState = outState

        outState.putBoolean(DESTROY_KEY, true)
        outState.putBoolean(SUCCESS_KEY, success)
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        progressBar = rootView.findViewById(R.id.updatetarget_updating_progressBar2)
        // Determinate mode lets ACTION_REGION_PROGRESS set an exact value.
        progressBar!!.isIndeterminate = false

        // Only a recreated fragment has a bundle, so both flags stay false on a fresh start.
        if (savedInstanceState != null) {
            wasDestroyed = savedInstanceState.getBoolean(DESTROY_KEY)
            success = savedInstanceState.getBoolean(SUCCESS_KEY)
        }

        // The mock flavor skips the adapter check and the restore handling, and always registers
        // the receivers.
        val isMock = BuildConfig.FLAVOR == BuildFlavor.MOCK.value

        // Bluetoothの状態確認を行わずに受信を開始する
        if (isMock) {
            registerReceivers()

        } else {

            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            // With the adapter off, the update fails at once as DISCONNECT, and no receivers are
            // registered.
            if (!bluetoothAdapter.isEnabled()) {
                presenter.updateError(DfuStatus.DISCONNECT.toString(), "", "")
                mListner.onUpdateFailed(mToioType)
            } else if (wasDestroyed) {

                // A recreated fragment never registers again. It shows success if SUCCESS_KEY was
                // saved as true; otherwise it records DISCONNECT and aborts the presenter.
                if (success) {
                    mListner.onUpdateSucceeded(mToioType)
                } else {
                    presenter.updateError(DfuStatus.DISCONNECT.toString(), "", "")
                    mListner.onUpdateFailed(mToioType)
                    presenter.abort()
                }
            } else {
                registerReceivers()
            }
        }
    }

    override fun startUpdate(toioType: ToioType) {

        val consoleLogo =
            rootView.findViewById<ImageView>(R.id.console_update_alert_image)
        val updateHead = rootView.findViewById<TextView>(R.id.updatetarget_updating_txt)
        val updateMsg = rootView.findViewById<TextView>(R.id.updatetarget_note)

        // The heading uses the console string whatever toioType is; only the image below depends
        // on it.
        updateHead.text = getString(R.string.updatetarget_console_updating)
        consoleLogo.contentDescription = getString(R.string.speak_console_illustration)
        // ロゴ
        if (toioType == ToioType.CONSOLE) {
            consoleLogo.setImageResource(R.drawable.ic_console_alert)
        } else {
            consoleLogo.setImageResource(R.drawable.ic_cartridge_alert)
        }

        val updateTarget = getString(R.string.common_display_console)

        val updateTxt =
            getString(R.string.updatetarget_note, updateTarget)
        val updateUnderLineInBoldTxt = getString(
            R.string.updatetarget_note_bold,
            updateTarget
        )
        // The bold string is formatted with the same target as the full note and must occur inside
        // it for buildBoldSpan to find it.
        val updateFinalTxt = buildBoldSpan(updateTxt, updateUnderLineInBoldTxt)

        updateMsg.text = updateFinalTxt
        // Makes the note's scroll area not focusable.
        rootView.findViewById<ScrollView>(R.id.updatetarget_note_scroll_area).isFocusable = false
    }
}

/*
 * Shows the progress screen for a cube firmware update over Bluetooth, driven by an
 * UpdatePresenter built for the device address given to newInstance. The application's creator
 * supplies both the presenter's update list and DFU controller and the DFU progress UI. onResume
 * binds that progress UI to the progress bar, the host's DfuCallback and a retry callback, then
 * registers it with the Nordic DFU listener helper. Bluetooth receivers are registered once the
 * view exists, and the adapter turning off tears the listeners down and reports a failure to the
 * presenter and the host. On destroy the listeners are removed and the update is aborted.
 */
package io.toio.android.update.presentation.presenter.update.cube

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import update.check.UpdateManager
import app.core.BaseFragment
import dfu.DfuController
import dfu.DfuErrorType
import io.toio.android.update.R
import io.toio.android.update.ToioApplication
import no.nordicsemi.android.dfu.DfuServiceListenerHelper
import app.ui.ConnectionControl
import app.ui.DfuCallback
import app.ui.DfuProgressUi
import app.ui.UpdateCallback
import app.ui.UpdatePresenter
import timber.log.Timber

class CubeUpdateFragment : BaseFragment<ConnectionControl, UpdatePresenter>(), ConnectionControl {

    private var progressBar: ProgressBar? = null
    /**
     * The host activity, checked and stored in onAttach; used on the Bluetooth-off path and handed
     * to the progress UI.
     */
    private lateinit var mListner: DfuCallback
    private var paused = false
    /**
     * Read in onCreate from the flag that onSaveInstanceState always writes as true, so it stays
     * false for a fresh instance.
     */
    private var destroyUpdateFragment = false
    /**
     * Public on the instance because newInstance reads it from the new fragment before arguments
     * exist; createPresenter reads the same key.
     */
    val bdaKey = "CUBE_UPDATE_BDA_DFU"
    private val destroyFlagKey = "IS_DESTROY_UPDATE_FRAGMENT"

    override fun getContext(): Context {
        return requireActivity()
    }

    class ListenerHolder(val listener: DfuProgressUi)
    /**
     * Holders handed out by the application's creator: the DFU progress UI, and the update list
     * plus controller used in createPresenter.
     */
    class UpdateTarget(val targetList: UpdateManager, val cube: DfuController)

    enum class UpdateState {
        TryOut, Updating
    }

    private var state = UpdateState.TryOut

    private val updateCallback = object : UpdateCallback {
        override fun onRetry() {
            // Passed to the progress UI in onResume; a retry from that UI restarts the update
            // through the presenter.
            presenter.restartUpdate()
        }
    }

    /**
     * Resolved on first access and then reused; requireActivity makes that first access fail while
     * detached.
     */
    private val dfuListenerHolder: Lazy<ListenerHolder> = lazy {
        (requireActivity().applicationContext as ToioApplication)
            .creator
            .cubeDfuListener
    }

    val dfuListener: ListenerHolder
        get() = dfuListenerHolder.value

    private lateinit var mBroadcastReceiver: LoggingReceiver

    private val bluetoothStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // A missing extra yields -1, which matches no branch, so only STATE_OFF acts.
                    when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
                        BluetoothAdapter.STATE_OFF -> {
                            // Listeners are removed before reporting, so no further DFU progress
                            // reaches this UI once the failure is shown.
                            unregisterDfuListeners()
                            presenter.reportFailure(
                                DfuErrorType.DFU_LIBRARY_ERROR,
                                "",
                                "BluetoothAdapter.STATE_OFF"
                            )
                            mListner.onUpdateFailed()
                        }
                    }
                }
            }
        }
    }

    companion object {
        fun newInstance(bda: String): CubeUpdateFragment {
            val fragment = CubeUpdateFragment()
            val args = Bundle()
            args.putSerializable(fragment.bdaKey, bda)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Only logs Bluetooth broadcasts; ACL connected events reach just the generic action line.
     */
    private inner class LoggingReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // A broadcast with a null action throws here.
            Timber.i("action:%s", action!!)

            if (action == BluetoothDevice.ACTION_ACL_DISCONNECTED) {
                Timber.i("acl disconnected")
            }

            if (action == BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED) {
                val state =
                    intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_DISCONNECTING)
                Timber.i("state:$state")
            } else if (action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                Timber.i("state changed")
            }
        }
    }

    override fun createPresenter(): UpdatePresenter {
        // Reads the address stored by newInstance; without those arguments, requireArguments or
        // the String cast fails.
        val bda = requireArguments().getSerializable(bdaKey) as String
        val presenter = UpdatePresenter(getContext(), bda)
        val cubeTarget: UpdateTarget by lazy {
            (requireActivity().applicationContext as ToioApplication)
                .creator
                .cubeUpdateTarget
        }
        // Reading cubeTarget resolves the local lazy delegate here, so the creator is queried once
        // per presenter creation.
        presenter.initialize(cubeTarget.targetList, cubeTarget.cube)
        return presenter
    }

    override fun createView(): ConnectionControl {
        return this
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Any host must implement DfuCallback; attaching to another context fails at once with
        // RuntimeException.
        if (context !is DfuCallback) {
            throw RuntimeException("$context must implement OnFragmentChangeCubeUpdateListener")
        }

        mListner = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        savedInstanceState?.let {
            destroyUpdateFragment = it.getBoolean(destroyFlagKey)
        }
    }

    /**
     * Reports whether this instance was restored from saved state.
     */
    override fun isRecreated(): Boolean {
        return destroyUpdateFragment
    }

    override fun onDestroy() {
        super.onDestroy()
        // A second unregister after the Bluetooth-off path has already run is absorbed by the
        // catch in unregisterDfuListeners.
        unregisterDfuListeners()
        presenter.abortUpdate()
    }

    override fun onPause() {
        super.onPause()
        this.paused = true
    }

    override fun setTarget(target: String) {
        // Fills the shared update layout with the cube illustration, its spoken description, the
        // heading, and a note whose cube-specific phrase is bolded.
        rootView.findViewById<ImageView>(R.id.console_update_alert_image)
            .also {
                it.setImageResource(R.drawable.ic_cube_alert)
                it.contentDescription = getString(R.string.speak_cube_illustration)
            }

        val text = getString(R.string.updatetarget_cube_updating)

        rootView.findViewById<TextView>(R.id.updatetarget_updating_txt).also {
            it.text = text
        }

        val display = getString(R.string.common_display_cube)
        getString(R.string.updatetarget_note, display).also { allText ->
            getString(R.string.updatetarget_note_bold, display).also { boldText ->
                createBoldText(allText, boldText).also { spannableString ->
                    rootView.findViewById<TextView>(R.id.updatetarget_note).also {
                        it.text = spannableString
                    }
                }
            }
        }

        rootView.findViewById<ScrollView>(R.id.updatetarget_note_scroll_area).also {
            it.isFocusable = false
        }
    }

    private fun createBoldText(allLocaleText: String, boldLocaleText: String): SpannableString {
        val boldStyle = StyleSpan(Typeface.BOLD)
        val spannableString = SpannableString(allLocaleText)
        // The bold phrase must occur in the full text; if indexOf returns -1 the range is invalid
        // and setSpan throws. For example, a 14-character phrase found at index 14 is bolded from
        // 14 to 28.
        val start = allLocaleText.indexOf(boldLocaleText)
        spannableString.setSpan(boldStyle, start, start + boldLocaleText.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        return spannableString
    }

    override fun onResume() {
        super.onResume()
        // Depends on onViewCreated having set progressBar. The progress listener is registered on
        // the application context, the same context unregisterDfuListeners uses.
        dfuListener.listener.show(getContext(), progressBar!!, mListner, updateCallback)
        DfuServiceListenerHelper.registerProgressListener(requireActivity().applicationContext, dfuListener.listener)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Always true, so any instance restored from this bundle reports isRecreated as true.
        outState.putBoolean(destroyFlagKey, true)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_update_target
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val progressBar =
            rootView.findViewById<ProgressBar>(R.id.updatetarget_updating_progressBar2)

        this.progressBar = progressBar
        // Determinate mode so the progress values set by the progress UI are displayed.
        progressBar!!.isIndeterminate = false

        registerReceivers()
    }

    private fun unregisterDfuListeners() {
        DfuServiceListenerHelper.unregisterProgressListener(requireActivity().applicationContext, dfuListener.listener)

        // Unregistering a receiver that is no longer registered, as after the Bluetooth-off path,
        // throws IllegalArgumentException, which is logged and not rethrown.
        try {
            requireActivity().unregisterReceiver(bluetoothStateReceiver)
            requireActivity().unregisterReceiver(mBroadcastReceiver)
        } catch (e: IllegalArgumentException) {
            Timber.e(e)
        }
    }

    fun registerReceivers() {
        // Each call creates a new LoggingReceiver. Both receivers are registered on the activity,
        // matching the unregister calls.
        mBroadcastReceiver = LoggingReceiver()
        mBroadcastReceiver.also {
            val filter = IntentFilter().apply {
                addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
                addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
                addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
                addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            }
            requireActivity().registerReceiver(it, filter)
        }

        IntentFilter().apply {
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        }.also {
            // Listens only for adapter state changes and drives the Bluetooth-off failure path.
            requireActivity().registerReceiver(bluetoothStateReceiver, it)
        }
    }
}

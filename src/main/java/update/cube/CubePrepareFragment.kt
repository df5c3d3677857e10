/*
 * Hosts the screen shown while a cube update is prepared, with the device address taken from the
 * fragment arguments and passed to the presenter. The presenter calls back through the UpdateView
 * methods. On success the host gets the next MAC address via onPrepared; dismissal, a pause, or
 * Bluetooth turning off make it call onUpdateFailed. A broadcast receiver registered in onCreate
 * watches the adapter state until the first pause or destroy.
 */
package update.cube

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ProgressBar
import app.core.BaseFragment
import app.ui.DfuCallback
import com.google.firebase.analytics.FirebaseAnalytics
import dfu.DfuUpdater
import io.toio.android.update.R
import logging.Logger

class CubePrepareFragment : BaseFragment<UpdateView, UpdatePresenter>(), UpdateView {
    private lateinit var listener: DfuCallback
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private var isPaused = false
    private var bda: String = ""
    /**
     * True only when the saved state came from a paused instance (see onSaveInstanceState);
     * onCreate restores it.
     */
    private var wasDestroyPreFragment = false
    override fun getLayoutId(): Int = R.layout.fragment_preparing_update
    override fun createView(): UpdateView = this
    private lateinit var bluetoothReceiver: BluetoothStateReceiver

    override fun createPresenter(): UpdatePresenter {
        // Reads the value stored by newInstance under the same key. A missing or non-String value
        // makes this cast throw.
        bda = requireArguments().getSerializable(ARG_BDA) as String
        return UpdatePresenter(getHostContext(), bda)
    }

    override fun dismissUpdate() {
        listener.onUpdateFailed()
    }

    override fun getHostContext(): Context = requireActivity()

    override fun wasDestroyPreFragment(): Boolean {
        return wasDestroyPreFragment
    }

    override fun reportUpdate() {
        // The address handed to the host is derived from bda by DfuUpdater, not bda itself.
        val macAddress = DfuUpdater().nextMacAddress(bda)
        listener.onPrepared(macAddress)
    }

    override fun showProgress() {
        // Posted to the main looper so the view is touched on the UI thread. view!! throws if the
        // view is gone when the post runs.
        Handler(getHostContext().mainLooper).post {
            view!!.findViewById<ProgressBar>(R.id.updatetarget_updating_progressbar).visibility = View.VISIBLE
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement DfuCallback, or attaching fails with a
        // RuntimeException.
        if (context is DfuCallback) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentChangeCubeUpdateListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireActivity().baseContext)
        bluetoothReceiver = BluetoothStateReceiver()
        val filter = IntentFilter()
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        // Not re-registered in onResume, so after a pause the unregister call in onDestroy fails
        // and is caught below.
        requireActivity().registerReceiver(bluetoothReceiver, filter)

        if (savedInstanceState != null) {
            wasDestroyPreFragment = savedInstanceState.getBoolean(KEY_IS_DESTROY_PRE_FRAGMENT)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterBluetoothReceiver()
    }

    override fun onPause() {
        super.onPause()
        presenter.pause()
        // Makes the next onResume call onUpdateFailed.
        isPaused = true
        unregisterBluetoothReceiver()
    }

    override fun onResume() {
        super.onResume()
        // Coming back after a pause leaves the update screen
        if (isPaused) {
            listener.onUpdateFailed()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored only after a pause, so a recreated instance reads true from
        // wasDestroyPreFragment.
        if (isPaused) {
            outState.putBoolean(KEY_IS_DESTROY_PRE_FRAGMENT, true)
        }
    }

    companion object {
        private const val KEY_IS_DESTROY_PRE_FRAGMENT = "IS_DESTROY_PRE_FRAGMENT"
        private const val ARG_MOCK = "CUBE_MOCK"
        private const val ARG_BDA = "CUBE_UPDATE_BDA"

        fun newInstance(bda: String): CubePrepareFragment {
            val fragment = CubePrepareFragment()
            val arguments = Bundle()
            // Uses the same key that createPresenter reads back.
            arguments.putSerializable(bdaKey, bda)
            fragment.arguments = arguments
            return fragment
        }

        val bdaKey: String
            get() = ARG_BDA
    }

    private inner class BluetoothStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra yields -1, which matches no state and is ignored.
            val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
            if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                Logger.logMessage("Bluetooth state turning off")
                // Unregister first so no further broadcast calls onUpdateFailed a second time.
                unregisterBluetoothReceiver()
                val bundle = Bundle()
                bundle.putString("bluetooth", "false")
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
                listener.onUpdateFailed()
            }
        }
    }

    /**
     * Reached from onPause, onDestroy and the receiver, so a repeated call's
     * IllegalArgumentException is logged instead of thrown.
     */
    private fun unregisterBluetoothReceiver() {
        try{
        requireActivity().unregisterReceiver(bluetoothReceiver)
        }
        catch (iae: IllegalArgumentException){
            // receiver has been already unregistered
            Logger.logException(iae)
        }
    }
}

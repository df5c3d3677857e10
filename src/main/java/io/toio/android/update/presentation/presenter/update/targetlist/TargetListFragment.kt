/*
 * Drives the firmware update target screen for one toio type. It runs a presenter through
 * notification, Bluetooth and location permission and settings checks, then shows a scanning
 * panel, a not-found panel with rescan, or a one-row list that opens CubeUpdateActivity. The
 * fragment is both the presenter's UpdateView and the ConfirmDialog listener. Every dialog,
 * permission request and activity result carries a private request code, and the result handlers
 * branch on that code. Resume, the rescan handlers and the Bluetooth-off broadcast choose the
 * panel from presenter.getStep() and the shared ToioApplication.toioRepository.updateResult.
 * onAttach, createPresenter and onViewCreated must run before the other members.
 */
package io.toio.android.update.presentation.presenter.update.targetlist

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import io.toio.android.update.BuildConfig
import io.toio.android.update.R
import io.toio.android.update.ToioApplication
import io.toio.android.update.domain.model.ToioType
import io.toio.android.update.presentation.presenter.update.cube.CubeUpdateActivity
import app.core.BaseFragment
import app.core.BuildFlavor
import app.dialog.ConfirmDialog
import app.dialog.DialogListener
import app.update.UpdateCallback
import app.update.UpdatePresenter
import app.update.UpdateState
import app.update.UpdateView
import app.update.target.FirmwareTargetItem
import app.update.target.FirmwareUpdateAdapter
import app.developer.DeveloperPreferences
import app.ble2.CubeController
import app.cartridge.update.CartridgeScanner
import update.check.UpdateManager
import update.check.UpdateResult
import update.check.UpdateStep
import logging.Logger

class TargetListFragment : BaseFragment<UpdateView, UpdatePresenter>(), UpdateView, DialogListener, UpdateCallback {
    /**
     * Request codes tag dialogs, permission requests and activity results. They must stay pairwise
     * distinct, because each result handler compares against them with == and takes the first
     * branch that matches.
     */
    private val batteryRequestCode = 1111
    private val notificationDialogRequestCode = 2221
    private val notificationSettingsRequestCode = 2222
    private val bluetoothDialogRequestCode = 2223
    private val bluetoothCheckRequestCode = 2224
    private val locationDialogRequestCode = 2225
    private val locationCheckRequestCode = 2226
    private val gpsRequestCode = 3333
    private val notificationPermissionRequestCode = 4442
    private val bluetoothPermissionRequestCode = 4443
    private val locationPermissionRequestCode = 4444
    private val resolutionRequestCode = 5555
    private val bluetoothEnableRequestCode = 6677
    private val spareRequestCode = 7777
    private val locationSettingsRequestCode = 5456
    /**
     * Bundle key for the ToioType argument. newInstance writes it and createPresenter reads it, so
     * both must use this exact string, trailing space included.
     */
    private val toioTypeKey = "toio target "

    /**
     * Assigned in onViewCreated. showResult, showTargetList and the rescan handlers throw
     * UninitializedPropertyAccessException if they run before that.
     */
    lateinit var listView: ListView
    /**
     * Assigned in createPresenter from the fragment arguments and passed to every
     * presenter.startUpdate call in this class.
     */
    private lateinit var mToioType: ToioType
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    /**
     * Captured in onAttach. It is non-null after attachment, because onAttach throws for any other
     * host.
     */
    private var cartridgeUpdateListener: CartridgeUpdateListener? = null
    /**
     * Registered in showResult. It is unregistered in onPause, on a rescan-text click, before
     * opening CubeUpdateActivity on the non-mock path, and by itself when Bluetooth turns off.
     */
    private val bluetoothStateReceiver = BluetoothStateReceiver()

    /**
     * Backing list for FirmwareUpdateAdapter. showResult rebuilds it with exactly one cube item,
     * and each handler clears it together with listView.adapter. onStop hides the found panel when
     * it is empty.
     */
    private val targetItems: ArrayList<FirmwareTargetItem> = ArrayList()
    /**
     * True between onPause and onResume. logStatus and the location resolution path check it, so
     * no status log and no resolution dialog starts while paused.
     */
    private var paused: Boolean = false

    /**
     * Negative button on a dialog. For the battery, notification, Bluetooth and location
     * explanation dialogs, declining finishes the hosting activity. Any other code, such as
     * gpsRequestCode, is only logged.
     */
    override fun onNegative(requestCode: Int) {
        Logger.debug("cancelled. requestCode: $requestCode; ")

        if (requestCode == batteryRequestCode) {
            requireActivity().finish()
        } else if (requestCode == notificationDialogRequestCode) {
            requireActivity().finish()
        } else if (requestCode == bluetoothDialogRequestCode) {
            requireActivity().finish()
        } else if (requestCode == locationDialogRequestCode) {
            requireActivity().finish()
        }
    }

    /**
     * Writes presenter text into the info TextView. The view is looked up again on every call.
     */
    override fun showMessage(text: String) {
        (rootView.findViewById(R.id.update_target_info) as TextView).text = text
    }

    /**
     * Handles startActivityForResult results. The location settings screen is only logged. The
     * Bluetooth enable request logs an analytics event; on RESULT_OK it continues the presenter
     * flow only in auto-start mode, and any other result code shows the not-found panel.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == locationSettingsRequestCode) {
            Logger.info("location setting")
        }
        if (requestCode == bluetoothEnableRequestCode) {
            val bundle = Bundle().apply {
                putString("bluetooth", "false")
            }
            mFirebaseAnalytics.logEvent("select_content", bundle)
            if (resultCode == Activity.RESULT_OK) {
                Logger.info("Bluetooth setting")
                if (presenter.isAutoStart()) {
                    // The step is set before handleNotUpdate runs, so that call sees
                    // BlueToothSettingChecked as the current step.
                    presenter.setStep(UpdateStep.BlueToothSettingChecked)
                    presenter.handleNotUpdate()
                }
            } else {
                showNotFound()

            }
        }
    }

    /**
     * The host activity must implement CartridgeUpdateListener. Any other host fails during attach
     * with a RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is CartridgeUpdateListener) {
            cartridgeUpdateListener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentChangeCartridgeUpdateListener")
        }
    }

    /**
     * The cast to ToioType throws when the argument is absent, so the fragment has to be built
     * through newInstance.
     */
    override fun createPresenter(): UpdatePresenter {
        mToioType = this.arguments?.getSerializable(toioTypeKey) as ToioType
        return UpdatePresenter().apply {
            init(getViewContext(), mToioType)
            // The lazy value is read by initialize on the next line, so the application's creator is
            // consulted while the presenter is created, and the activity must already be attached.
            val dependencies by lazy {
                (requireActivity().applicationContext as ToioApplication).creator.targetListDependencies
            }

            initialize(dependencies.targetList, dependencies.cube, dependencies.cartridge)}
    }

    override fun createView(): UpdateView {
        return this
    }

    /**
     * Posts showNotFoundState to the main looper, so the view change runs on the UI thread
     * whichever thread calls this.
     */
    override fun showScanFinished() {
        val handler = Handler(getViewContext().mainLooper)
        handler.post {
            showNotFoundState()
        }
    }

    /**
     * Returns the host activity. requireActivity throws IllegalStateException when the fragment is
     * detached, so every helper that builds strings or handlers from this must run while attached.
     */
    fun getViewContext(): Context {
        return requireActivity()
    }

    /**
     * Shows a non-cancelable battery warning with only a positive button. onPositive and
     * onNegative both finish the activity for batteryRequestCode, so every route out of this
     * dialog ends the screen.
     */
    override fun showLowBattery() {
        val bundle = Bundle().apply {
            putString("item_id", "low_battery")
        }
        mFirebaseAnalytics.logEvent("select_content", bundle)

        // The dialog targets parentFragment with batteryRequestCode, so each request code must
        // stay distinct for onNegative and onPositive to route results.
        val d = ConfirmDialog()
        d.setTargetFragment(parentFragment, batteryRequestCode)
        d.setTitle("")
        d.setMessage(getString(R.string.alert_battery_message))
        d.setPositiveText(getString(R.string.alert_battery_button))
        d.isCancelable = false
        d.show(childFragmentManager, "battery check")
    }

    /**
     * unregisterBluetoothReceiver tolerates the case where showResult never registered the
     * receiver, so pausing before any result is found is harmless.
     */
    override fun onPause() {
        super.onPause()
        paused = true
        unregisterBluetoothReceiver()
    }

    /**
     * Without Play services it returns without calling back, leaving the presenter's step
     * unchanged. Otherwise the high-accuracy check is answered in onLocationSettingsResult.
     */
    override fun requestLocationEnable() {
        if (!isPlayServicesAvailable()) {
            return
        }
        val request = LocationSettingsRequest.Builder()
            .setAlwaysShow(true)
            .addLocationRequest(LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY))
            .build()
        LocationServices.getSettingsClient(requireActivity()).checkLocationSettings(request)
            .addOnCompleteListener(
            ::onLocationSettingsResult )
    }


    /**
     * Shown when Bluetooth permissions were denied and no rationale can be shown. Its OK button
     * reaches onPositive with bluetoothCheckRequestCode, which opens this app's details settings
     * screen.
     */
    fun showBluetoothPermissionDialog() {
        val d = ConfirmDialog()
        val bundle = Bundle().apply {
            putString("Req_permission_BlueTooth", "false")
        }
        mFirebaseAnalytics.logEvent("select_content", bundle)

        d.setTitle("")
        d.setTargetFragment(parentFragment, bluetoothCheckRequestCode)
        d.setMessage(getString(R.string.alert_bluetooth_should_show_request_message))
        d.setPositiveText(getString(R.string.common_ok))
        d.isCancelable = false
        d.show(childFragmentManager, "bluetooth check")

    }

    /**
     * Offers to open the GPS settings. OK goes through gpsRequestCode in onPositive to the
     * location source settings screen, while the close button is only logged by onNegative.
     */
    override fun showLocationError(targetName: String) {
        val d = ConfirmDialog()
        val bundle = Bundle().apply {
            putString("GPS", "false")
        }
        mFirebaseAnalytics.logEvent("select_content", bundle)

        d.setTitle("")
        d.setTargetFragment(parentFragment, gpsRequestCode)
        d.setMessage(getString(R.string.alert_gps_should_show_request_message, targetName))
        d.setPositiveText(getString(R.string.common_ok))
        d.setNegativeText(getString(R.string.alert_gps_dialog_close))
        d.isCancelable = false
        d.show(childFragmentManager, "location check")
    }

    /**
     * This returns false both before the first request and after a permanent denial. Callers
     * therefore consult it only after a denial, where false means the system prompt will not
     * appear again.
     */
    fun shouldShowBluetoothRationale(): Boolean {
        return requireActivity().shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_SCAN)
    }


    /**
     * Location version of the Bluetooth settings dialog. locationCheckRequestCode also leads
     * onPositive to the app details settings screen.
     */
    fun showLocationPermissionDialog() {
        val d = ConfirmDialog()
        mFirebaseAnalytics.logEvent(
            "select_content",
            Bundle().apply {
                putString("Req_permission_Location", "false")
            })
        d.setTitle("")
        d.setTargetFragment(parentFragment, locationCheckRequestCode)
        d.setMessage(getString(R.string.alert_location_should_show_request_message))
        d.setPositiveText(getString(R.string.common_ok))
        d.isCancelable = false
        d.show(childFragmentManager, "location check")

    }

    /**
     * Checks only the GPS provider, so a device with only network location on counts as disabled
     * here.
     */
    override fun isLocationEnabled(): Boolean {
        val locationManager =
            requireActivity().applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * Checks coarse location only, although requestLocationPermissions asks for coarse and fine
     * location together.
     */
    fun shouldShowLocationRationale(): Boolean {
        return requireActivity().shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /**
     * Switches to the scanning panel. It hides the found, rescan and list views, fills the
     * rescanning text with the presenter's device name, and shows the frame that holds it.
     */
    override fun showScanning() {
        val rescanningText = rootView.findViewById(R.id.target_list_rescanningText) as TextView
        rootView.findViewById<ConstraintLayout>(R.id.target_found_wrapper).visibility = View.GONE
        rootView.findViewById<ConstraintLayout>(R.id.target_list_rescan).visibility = View.GONE
        rootView.findViewById<ListView>(R.id.target_list_item).visibility = View.GONE
        rescanningText.text = getViewContext().getString(R.string.updatetargetlist_message_scanning, presenter.getDeviceName())
        rootView.findViewById<ConstraintLayout>(R.id.target_list_frame).visibility = View.VISIBLE
        rootView.findViewById<ConstraintLayout>(R.id.target_list_rescanning).visibility = View.VISIBLE
    }

    /**
     * Follows a permanent notification denial. The positive button sends the user to this app's
     * details settings, because the runtime prompt can no longer be shown.
     */
    fun showNotificationPermissionDialog() {
        val d = ConfirmDialog()
        mFirebaseAnalytics.logEvent(
            "select_content",
            Bundle().apply {
                putString("Req_permission_Notification", "false")
            })
        d.setTitle("")
        d.setTargetFragment(parentFragment, notificationSettingsRequestCode)
        d.setMessage(getString(R.string.alert_notification_should_show_request_message))
        d.setPositiveText(getString(R.string.common_ok))
        d.isCancelable = false
        d.show(childFragmentManager, "notification check")
    }

    /**
     * Explanation shown before the system location prompt. onPositive with RESULT_OK calls
     * requestLocationPermissions, and onNegative for locationDialogRequestCode finishes the
     * activity.
     */
    override fun requestLocationAccess(targetName: String) {
        
        val bundle = Bundle().apply {
            putString("Location_access", "false")
        }
        mFirebaseAnalytics.logEvent("select_content", bundle)
        val d = ConfirmDialog()
        d.setTargetFragment(parentFragment, locationDialogRequestCode)
        d.setTitle("")
        d.setMessage(getString(R.string.alert_location_message, targetName))
        d.setPositiveText(getString(R.string.alert_next_button))
        d.isCancelable = false
        d.show(childFragmentManager, "location check")
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33 on. The one caller checks
     * TIRAMISU before calling this.
     */
    fun shouldShowNotificationRationale(): Boolean {
        return requireActivity().shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)

    }

    /**
     * Explanation shown before the Bluetooth prompt. onPositive requests BLUETOOTH_SCAN and
     * BLUETOOTH_CONNECT only on API 31 and above, so on older versions the OK press leads nowhere
     * further.
     */
    override fun requestBluetoothPermission(targetName: String) {
        val bundle = Bundle().apply {
            putString("BlueTooth_access", "false")
        }
        mFirebaseAnalytics.logEvent("select_content", bundle)

        val d = ConfirmDialog()
        d.setTargetFragment(parentFragment, bluetoothDialogRequestCode)
        d.setTitle("")
        d.setMessage(getString(R.string.alert_bluetooth_permission_message, targetName))
        d.setPositiveText(getString(R.string.alert_next_button))
        d.isCancelable = false
        d.show(childFragmentManager, "bluetooth check")
    }

    /**
     * Both permissions go in one request. onRequestPermissionsResult reads only grantResults[0],
     * which corresponds to BLUETOOTH_SCAN, the first entry.
     */
    fun requestBluetoothPermissions() {
        requestPermissions(
            arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT),
            bluetoothPermissionRequestCode
        )
    }

    /**
     * True only while the fragment has a view, which is between onCreateView and onDestroyView.
     */
    override fun isAttached(): Boolean {
        return view != null
    }


    /**
     * The result arrives under locationPermissionRequestCode, where grantResults[0] corresponds to
     * ACCESS_COARSE_LOCATION.
     */
    fun requestLocationPermissions() {
        this.requestPermissions(
            arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            ),
            locationPermissionRequestCode
        )
    }

    /**
     * setShouldShowRequestPermissionChecked runs before the bluetooth check.
     */
    override fun onLocationSettingsResolved() {
        presenter.setShouldShowRequestPermissionChecked()
        presenter.bluetoothActivationCheck()
    }

    /**
     * Called only from onPositive after a TIRAMISU check, where the permission exists as a runtime
     * permission.
     */
    fun requestNotificationPermission() {
        requestPermissions(
            arrayOf(Manifest.permission.POST_NOTIFICATIONS),
            notificationPermissionRequestCode
        )
    }

    /**
     * Explanation shown before the notification prompt. onPositive asks for the permission only on
     * API 33 and above, and onNegative for this code finishes the activity.
     */
    override fun requestNotificationAccess(targetName: String) {
        val bundle = Bundle().apply {
            putString("Notification_access", "false")
        }
        mFirebaseAnalytics.logEvent("select_content", bundle)

        val d = ConfirmDialog()
        d.setTargetFragment(parentFragment, notificationDialogRequestCode)
        d.setTitle("")
        d.setMessage(getString(R.string.alert_notification_message, targetName))
        d.setPositiveText(getString(R.string.alert_next_button))
        d.isCancelable = false
        d.show(childFragmentManager, "notification check")
    }

    /**
     * Reads the Wi-Fi state through the application context's WifiManager.
     */
    override fun isWifiEnabled(): Boolean {
        return (requireActivity().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled
    }

    /**
     * With no found target, the found panel is hidden, so it stays hidden when the fragment
     * returns to the foreground.
     */
    override fun onStop() {
        super.onStop()
        if(targetItems.size == 0 ){
            rootView.findViewById<ConstraintLayout>(R.id.target_found_wrapper).visibility = View.GONE
        }
    }

    /**
     * Shows the not-found panel with the rescan option. Unlike showNotFoundState, it also hides
     * the found panel and the list and makes the frame visible.
     */
    fun showNotFound() {
        val rescanText = rootView.findViewById(R.id.target_list_rescanText) as TextView
        rootView.findViewById<ConstraintLayout>(R.id.target_list_rescanning).visibility = View.GONE
        rootView.findViewById<ConstraintLayout>(R.id.target_found_wrapper).visibility = View.GONE
        rootView.findViewById<ListView>(R.id.target_list_item).visibility = View.GONE
        rescanText.text = getViewContext().getString(R.string.updatetargetlist_message_not_found_target, presenter.getDeviceName())
        rootView.findViewById<ConstraintLayout>(R.id.target_list_frame).visibility = View.VISIBLE
        rootView.findViewById<ConstraintLayout>(R.id.target_list_rescan).visibility = View.VISIBLE
    }

    /**
     * Routes the positive button by request code. Explanation dialogs continue to the matching
     * runtime permission request, gated by the SDK level from which that permission is requested
     * at runtime. The three dialogs shown after a denial open this app's details settings. The GPS
     * dialog opens the location source settings, and the battery dialog closes the activity.
     */
    override fun onPositive(requestCode: Int, resultCode: Int) {
        Logger.debug("succeeded. requestCode: $requestCode; resultCode: $resultCode")

        if (requestCode == batteryRequestCode) {
            requireActivity().finish()
        } else if (requestCode == notificationDialogRequestCode) {
            if (resultCode == Activity.RESULT_OK && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                requestNotificationPermission()
        } else if (requestCode == bluetoothDialogRequestCode) {
            if (resultCode == Activity.RESULT_OK && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                requestBluetoothPermissions()
        } else if (requestCode == locationDialogRequestCode) {
            if (resultCode == Activity.RESULT_OK)
                requestLocationPermissions()
        } else if (requestCode == notificationSettingsRequestCode ||
            requestCode == bluetoothCheckRequestCode ||
            requestCode == locationCheckRequestCode
        ) {
            val intent = Intent().apply {
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                data = Uri.fromParts("package", requireActivity().packageName, null)
                // resolveActivity returns null when no activity handles the intent, and the intent
                // is then started without an explicit component.
                component = this.resolveActivity(requireActivity().packageManager)
            }
            requireActivity().startActivity(intent)
        } else if (requestCode == gpsRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                startActivityForResult(
                    Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                    locationSettingsRequestCode
                )
                logStatus(ResultCodes.disabledCode)
            }
        }
    }


    /**
     * Shows the found panel and the list and hides the scanning frame. The rescan link becomes
     * visible through a posted runnable, so it appears after the current main-thread work.
     */
    fun showTargetFound() {

        val handler = Handler(getViewContext().mainLooper)
        handler.post {
            showRescanText()
        }
        (rootView.findViewById(R.id.target_found_name) as TextView).text = getViewContext().getString(R.string.updatetargetlist_find_item, presenter.getDeviceName())
        rootView.findViewById<ConstraintLayout>(R.id.target_found_wrapper).visibility = View.VISIBLE
        rootView.findViewById<ListView>(R.id.target_list_item).visibility = View.VISIBLE
        rootView.findViewById<ConstraintLayout>(R.id.target_list_frame).visibility = View.GONE
    }

    /**
     * Each permission code is handled the same way. A grant restarts the flow with
     * startUpdate(mToioType, true). A denial with no rationale available opens the settings
     * dialog. A denial with a rationale available does nothing. An empty grantResults array, which
     * the system delivers when a request is interrupted, is ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.size < 1) {
            Logger.debug("onRequestPermissionsResult:DENYED")
            return
        }
        if (requestCode == notificationPermissionRequestCode) {
            // Any value other than PERMISSION_DENIED counts as granted.
            if (grantResults[0] != PackageManager.PERMISSION_DENIED) {
                presenter.startUpdate(mToioType, true)
                Logger.debug("SYSTEM_NOTIFICATION_PERMISSION_REQUEST_CODE ")

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                !shouldShowNotificationRationale()
            ) {
                showNotificationPermissionDialog()
            }
        } else if (requestCode == bluetoothPermissionRequestCode) {
            if (grantResults[0] != PackageManager.PERMISSION_DENIED) {
                presenter.startUpdate(mToioType, true)
                Logger.debug("SYSTEM_BLUETOOTH_PERMISSION_REQUEST_CODE ")
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                !shouldShowBluetoothRationale()
            ) {
                showBluetoothPermissionDialog()
            }
        } else if (requestCode == locationPermissionRequestCode) {
            if (grantResults[0] != PackageManager.PERMISSION_DENIED) {
                presenter.startUpdate(mToioType, true)
                Logger.debug("SYSTEM_LOCATION_PERMISSION_REQUEST_CODE ")
            } else if (!shouldShowLocationRationale()) {
                showLocationPermissionDialog()
            }
        }
    }

    /**
     * Picks the panel from the presenter's progress. A step up to LocationChecked shows not found.
     * After an Updated or Retry result, scanning restarts. Otherwise the scanning text is shown
     * and the rescan panel is hidden.
     */
    override fun onResume() {
        super.onResume()
        paused = false
        val updateStep = presenter.getStep()
        if (updateStep <= UpdateStep.LocationChecked) {

            showNotFound()
        } else if (presenter.getUpdateResult() == UpdateResult.Updated ||
            presenter.getUpdateResult() == UpdateResult.Retry
        ) {
            // Resetting the shared result before restarting keeps the next resume from taking this
            // branch again.
            ToioApplication.toioRepository.updateResult = UpdateResult.NotUpdate
            presenter.startUpdate(mToioType, true)
            // If startUpdate leaves the step at LocationChecked, the not-found panel is shown
            // instead of the scanning panel.
            if(presenter.getStep() == UpdateStep.LocationChecked ){
                showNotFound()
            } else {
                showScanning()
            }
        } else {
            (rootView.findViewById(R.id.target_list_rescanningText) as TextView).text = getViewContext().getString(R.string.updatetargetlist_message_scanning, presenter.getDeviceName())
            rootView.findViewById<ConstraintLayout>(R.id.target_list_rescanning).visibility = View.VISIBLE
            rootView.findViewById<ConstraintLayout>(R.id.target_list_rescan).visibility = View.GONE
        }
    }

    /**
     * Builds the one-item list for the found cube and registers the Bluetooth receiver, so
     * Bluetooth turning off during selection resets the screen. In the mock flavor the
     * cubeMockStatus argument overrides the row state: null shows scanning, DifferentCartridge
     * shows not found, and any other state is drawn in the row.
     */
    override fun showResult(name: String, battery: String, batteryIcon: Int, version: String, bda: String, status: UpdateState) {
        val filter = IntentFilter().also {
            it.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        }
        // Registration happens before the mock checks, so the receiver is active even when the
        // mock branch returns early.
        requireActivity().registerReceiver(bluetoothStateReceiver, filter)

        // Adapter and items are reset together, as in the rescan handlers, so the list holds only
        // the item added below.
        listView.adapter = null
        targetItems.clear()
        var updateState = status
        if (BuildConfig.FLAVOR == BuildFlavor.MOCK.value) {
            val mockStatus = this.arguments?.getSerializable(cubeMockStatus) as UpdateState?

            if (mockStatus == null) {
                showScanning()
                return
            } else if (mockStatus == UpdateState.DifferentCartridge) {
                showNotFound()
                return
            } else {
                updateState = mockStatus
            }
        }

        // The row always uses the cube icon and ToioType.CORE_CUBE, whatever mToioType holds.
        targetItems.add(FirmwareTargetItem(R.drawable.ic_cube_small, name, version, ToioType.CORE_CUBE, bda, updateState, batteryIcon, battery))

        val adapter = FirmwareUpdateAdapter(getViewContext(), R.layout.list_update_item, targetItems)
        val handler = Handler(getViewContext().mainLooper)
        // The list is attached on the main looper, after the current main-thread work.
        handler.post {
            showTargetList(adapter, status)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_update_target_list
    }

    /**
     * mFirebaseAnalytics is lateinit and almost every dialog and handler logs to it, so it is set
     * first. listView is also lateinit; showResult and the rescan handlers need this method to have
     * run.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireActivity().baseContext)
        super.onViewCreated(view, savedInstanceState)
        (rootView.findViewById(R.id.rescanButton) as Button).setOnClickListener(::onRescanClick)
        (rootView.findViewById(R.id.rescan_text_view) as TextView).setOnClickListener(::onRescanTextClick)
        // If an update finished earlier in this process, the rescan panel is shown at once instead
        // of the scanning panel. These lookups go through the activity's views rather than
        // rootView.
        if (ToioApplication.toioRepository.updateResult == UpdateResult.Updated) {
            requireActivity().findViewById<ConstraintLayout>(R.id.target_list_rescanning).visibility = View.GONE
            (requireActivity().findViewById(R.id.target_list_rescanText) as TextView).text = getViewContext().getString(R.string.updatetargetlist_message_not_found_target, presenter.getDeviceName())
            requireActivity().findViewById<ConstraintLayout>(R.id.target_list_rescan).visibility = View.VISIBLE
        }
        listView = rootView.findViewById(R.id.target_list_item)
        // The found panel starts hidden until showTargetFound reveals it.
        rootView.findViewById<ConstraintLayout>(R.id.target_found_wrapper).visibility = View.GONE
    }


    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException. That
     * exception is logged and otherwise ignored, so callers may call this any number of times.
     */
    private fun unregisterBluetoothReceiver() {
        try {

            requireActivity().unregisterReceiver(bluetoothStateReceiver)
        } catch (e: IllegalArgumentException) {
            Logger.logException(e)
        }
    }

    /**
     * Writes a ResultCodes value to the log unless the fragment is paused or the activity is
     * finishing.
     */
    private fun logStatus(result: Int) {
        if (!paused && !requireActivity().isFinishing) {
            Logger.info(result.toString())
        }
    }

    private fun showRescanText() {
        (rootView.findViewById(R.id.rescan_text_view) as TextView).visibility = View.VISIBLE

    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. For a resolvable error whose Play services
     * dialog is shown, the unavailable log is left to DialogFragmentCallback. An unresolvable
     * error, or a dialog that could not be shown, logs unavailableCode at once.
     */
    private fun isPlayServicesAvailable(): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val statusCode = googleApiAvailability.isGooglePlayServicesAvailable(requireActivity().application)
        val status = ConnectionResult.SUCCESS == statusCode
        if (!status) {
            // 3 is the request code given to the Play services error dialog. When that dialog is
            // shown, a lifecycle callback is registered on each call. It logs for the first
            // DialogFragment resumed directly in the activity's fragment manager, not only this
            // one, and then unregisters itself.
            if (googleApiAvailability.isUserResolvableError(statusCode) && googleApiAvailability.showErrorDialogFragment(
                    requireActivity(), statusCode, 3
                )
            ) {
                requireActivity().supportFragmentManager.registerFragmentLifecycleCallbacks(DialogFragmentCallback(true), false)
            } else {
                logStatus(ResultCodes.unavailableCode)
            }
        }
        return status

    }

    /**
     * Rescan button: clears the list, resets the shared result to NotUpdate and restarts the flow.
     * The Bluetooth receiver stays registered.
     */
    private fun onRescanClick(view: View?) {
        listView.adapter = null
        targetItems.clear()
        ToioApplication.toioRepository.updateResult = UpdateResult.NotUpdate
        presenter.startUpdate(mToioType, true)
        rootView.findViewById<ConstraintLayout>(R.id.target_found_wrapper).visibility = View.GONE
    }

    /**
     * Rescan link: the same reset as onRescanClick, but it also unregisters the Bluetooth
     * receiver, which showResult registers again, and shows the frame instead of hiding the found
     * panel.
     */
    private fun onRescanTextClick(view: View?) {

        listView.adapter = null
        targetItems.clear()
        unregisterBluetoothReceiver()
        ToioApplication.toioRepository.updateResult = UpdateResult.NotUpdate
        presenter.startUpdate(mToioType, true)
        rootView.findViewById<ConstraintLayout>(R.id.target_list_frame).visibility = View.VISIBLE
    }

    /**
     * Success means the location settings already meet the request, so the Bluetooth check runs
     * next. RESOLUTION_REQUIRED starts the Play services resolution dialog unless paused, and
     * returns in both cases. A failed send or cast, or any other status code, falls through to the
     * system location settings screen.
     */
    private fun onLocationSettingsResult(task: Task<LocationSettingsResponse>) {
        try {
            // getResult rethrows the task's ApiException, so the catch block below can read its
            // status code.
            task.getResult(ApiException::class.java)
            presenter.bluetoothActivationCheck()
            logStatus(ResultCodes.enabledCode)
        } catch (exception: ApiException) {
            if (exception.statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                try {
                    if (!paused) {
                        (exception as ResolvableApiException).startResolutionForResult(
                            requireActivity(),
                            resolutionRequestCode
                        )
                    }
                    return
                } catch (sendException: IntentSender.SendIntentException) {
                    Logger.error(sendException.localizedMessage)
                } catch (castException: ClassCastException) {
                    Logger.error(castException.localizedMessage)
                }
            }
            // Fall back to the system location settings screen
            startActivityForResult(
                Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                locationSettingsRequestCode
            )
            logStatus(ResultCodes.disabledCode)
        }
    }

    /**
     * Shows the one-item list and wires the update button. The status argument is the unmodified
     * value from showResult. In the mock flavor it can differ from the state drawn in the row, and
     * it alone decides whether a click starts an update.
     */
    private fun showTargetList(adapter: FirmwareUpdateAdapter, status: UpdateState) {
        listView.adapter = adapter
        //setListener
        listView.setOnItemClickListener { _: AdapterView<*>?, clickedView: View?, position: Int, _: Long ->


            if (clickedView != null && clickedView.id == R.id.update_execute_button) {
                // The second argument is true when Bluetooth is disabled or when location is
                // disabled.
                presenter.startUpdate(mToioType, !presenter.isBluetoothEnabled() || !isLocationEnabled())

                val updateStep = presenter.getStep()

                // A step at or before LocationChecked after startUpdate shows the not-found panel
                // instead of opening the update screen.
                if (updateStep <= UpdateStep.LocationChecked) {
                    showNotFound()
                }
                else if (status == UpdateState.DoUpdate || status == UpdateState.Dfu) {
                        val prefs = DeveloperPreferences(getViewContext())
                        // This path needs both conditions: the build is not the mock flavor, and
                        // neither developer mock mode is set. The intent carries the row's own
                        // state, and the Bluetooth receiver is unregistered before leaving.
                        if (BuildConfig.FLAVOR != BuildFlavor.MOCK.value && !prefs.isMockModeSuccess() && !prefs.isMockModeFailed()) {
                            Logger.debug("button " + position + " pushed")
                            val bundle = Bundle().apply {
                                putString("item_id", targetItems[position].getBdAddress())
                                putString("item_name", "cube")
                            }
                            mFirebaseAnalytics.logEvent("select_content", bundle)
                            val intent  = Intent(getViewContext(), CubeUpdateActivity::class.java).apply {
                                putExtra(cubeBdaExtra, targetItems[position].getBdAddress())
                                putExtra(cubeStatusExtra, targetItems[position].getTargetStatus())
                            }
                            // Clearing happens only after the extras are read from
                            // targetItems[position]. With the order reversed, the lookups would
                            // index an empty list and throw.
                            listView.adapter = null
                            targetItems.clear()
                            unregisterBluetoothReceiver()
                            startActivity(intent)
                        } else {
                            val bundle = Bundle().apply {
                                putString("item_id", targetItems[position].getBdAddress())
                                putString("item_name", "cube")
                            }
                            mFirebaseAnalytics.logEvent("select_content", bundle)
                            val intent  = Intent(getViewContext(), CubeUpdateActivity::class.java).apply {
                                putExtra(cubeBdaExtra, targetItems[position].getBdAddress())
                                putExtra(cubeStatusExtra, UpdateState.Dfu)
                            }
                            listView.adapter = null
                            targetItems.clear()
                            startActivity(intent)
                        }
                    }
                    else {
                        Logger.debug("Do not update")
                    }
            }
        }
        requireActivity().findViewById<ConstraintLayout>(R.id.target_list_rescanning).visibility = View.GONE
        (requireActivity().findViewById(R.id.target_list_rescanText) as TextView).text = getViewContext().getString(R.string.updatetargetlist_message_not_found_target, presenter.getDeviceName())
        requireActivity().findViewById<ConstraintLayout>(R.id.target_list_rescan).visibility = View.VISIBLE
        showTargetFound()
    }

    /**
     * Only swaps the rescanning panel for the rescan panel. The found panel and the list keep
     * their visibility, unlike in showNotFound.
     */
    private fun showNotFoundState() {
        val rescanText = rootView.findViewById(R.id.target_list_rescanText) as TextView
        rescanText.text = getViewContext().getString(R.string.updatetargetlist_message_not_found_target, presenter.getDeviceName())
        rootView.findViewById<ConstraintLayout>(R.id.target_list_rescan).visibility = View.VISIBLE
        rootView.findViewById<ConstraintLayout>(R.id.target_list_rescanning).visibility = View.GONE
    }

     /**
      * Intent and argument keys. cubeBdaExtra and cubeStatusExtra carry the selected cube to
      * CubeUpdateActivity, and cubeMockStatus holds the mock state that showResult reads.
      */
     companion object {
         val cubeMockExtra = "CUBE_MOCK"
         val cubeBdaExtra = "CUBE_BDA_EXTRA"
         val cubeStatusExtra = "CUBE_STATUS_EXTRA"
         val cartridgeDfuIntentExtra = "CARTRIDGE_DFU_INTENT_EXTRA"
         val toioTypeIntentExtra = "TOIOTYPE_INTENT_EXTRA"
         val cubeMockStatus = "CUBE_MOCK_STATUS"
        /**
         * mockStatus may be null; in the mock flavor showResult then shows the scanning state.
         */
        fun newInstance(toioType: ToioType, mockStatus: UpdateState? ): TargetListFragment {
            return TargetListFragment().also {
                val bundle = Bundle().apply {
                    // The key comes from the new instance's toioTypeKey, so it matches the key
                    // that createPresenter reads.
                    putSerializable(it.toioTypeKey, toioType)
                    putSerializable(cubeMockStatus, mockStatus)
                }

                it.arguments = bundle
            }
        }
    }

    /**
     * Values written by logStatus: enabledCode after the location settings check succeeds,
     * disabledCode when the system location screen is opened, and unavailableCode when Play
     * services is not usable.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class ResultCodes
    {
        companion object {
            val enabledCode = 100
            val disabledCode = 103
            val unavailableCode = 104
        }
    }

    /**
     * Its only construction passes true, so in practice the DialogFragment type check alone
     * decides whether it logs.
     */
    private inner class DialogFragmentCallback(private val logOnDialog: Boolean) : FragmentManager.FragmentLifecycleCallbacks() {

        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
            if (logOnDialog && f is DialogFragment) {
                logStatus(ResultCodes.unavailableCode)
                fm.unregisterFragmentLifecycleCallbacks(this)
            }
        }
    }

    /**
     * Reacts only to STATE_TURNING_OFF. It unregisters itself, moves the presenter back to
     * LocationChecked and shows the not-found panel, so the user has to rescan. An intent without
     * the extra reads as -1 and is ignored.
     */
    private inner class BluetoothStateReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
            if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                Logger.info("Bluetooth state turning off")
                unregisterBluetoothReceiver()
                presenter.setStep(UpdateStep.LocationChecked)
                showNotFound()
            }
        }
    }
    /**
     * Marker interface that the host activity must implement, checked in onAttach.
     */
    interface CartridgeUpdateListener

    /**
     * Dependency bundle that createPresenter reads from the application's creator and passes to
     * the presenter's initialize.
     */
    class TargetListDependencies(
        val targetList: UpdateManager,
        val cube: CubeController,
        val cartridge: CartridgeScanner,
    )
}

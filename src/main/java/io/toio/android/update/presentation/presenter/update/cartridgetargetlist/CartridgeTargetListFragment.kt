/*
 * Walks the user through a paged update guide, then shows the scan state and the found toio
 * target, and starts a cartridge update when the list item's update button is tapped.
 * UpdatePresenter, built in createPresenter from the fragment arguments, drives scanning and
 * permission checks and calls back through the UpdateView methods here, such as showUpdateTarget,
 * showFindingItem and the permission-message dialogs. Dialog answers return through onPositive and
 * onNegative, keyed by the request-code fields. System results return through onActivityResult and
 * onRequestPermissionsResult, which mostly restart the presenter with presenter.start. A Bluetooth
 * state receiver is registered when a target is shown and unregistered on pause, rescan, update
 * start or Bluetooth turning off. The hosting activity must implement
 * OnFragmentChangeCartridgeUpdateListener, or onAttach throws.
 */
package io.toio.android.update.presentation.presenter.update.cartridgetargetlist

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.pm.PackageManager
import android.content.res.Resources
import android.location.LocationManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import androidx.viewpager.widget.ViewPager.OnPageChangeListener

import com.airbnb.lottie.LottieAnimationView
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

import app.core.BaseFragment
import app.core.BuildFlavor
import app.dialog.ConfirmDialog
import app.dialog.DialogListener
import app.update.UpdateState
import app.update.target.FirmwareTargetItem
import app.update.target.FirmwareUpdateAdapter
import io.toio.android.update.R
import io.toio.android.update.ToioApplication
import io.toio.android.update.domain.model.ToioType
import io.toio.android.update.domain.model.ToioVersion
import io.toio.android.update.presentation.presenter.service.CartridgeUpdateService
import io.toio.android.update.presentation.presenter.update.cartridge.CartridgeUpdateActivity
import io.toio.android.update.presentation.presenter.view.pagecontrol.PageControl
import update.ActionCallback
import update.ConsoleLinkListener
import update.UpdatePresenter
import update.UpdateView
import update.check.UpdateResult
import update.check.UpdateStep
import logging.Logger
import kotlin.math.abs

/**
 * Serves as its own UpdateView, since createView returns this. It also receives ConfirmDialog
 * answers as the DialogListener, and acts as the ActionCallback whose onDone resets the presenter
 * state and rechecks Bluetooth.
 */
class CartridgeTargetListFragment : 
    BaseFragment<UpdateView, UpdatePresenter>(), UpdateView, DialogListener, ActionCallback {

    /**
     * Set in onAttach from the hosting context. Its only use is calling onGuideRequested after the
     * console-update dialog is accepted.
     */
    private lateinit var mListner: OnFragmentChangeCartridgeUpdateListener
    /**
     * True from onPause until the next onResume. While it is set, logResult drops its message.
     */
    private var paused: Boolean = false
    /**
     * Assigned at the end of each showGuide call, so resetGuide must not run before the first
     * showGuide in onViewCreated.
     */
    private lateinit var guideViewPager: ViewPager

    /**
     * Holds the pager listener last captured in onPageScrolled. It stays null until the pager
     * first scrolls, so resetGuide skips the removal until then.
     */
    private var pageChangeListener: OnPageChangeListener? = null
    /**
     * Codes passed to dialogs through setTargetFragment come back in onPositive or onNegative. The
     * others go to startActivityForResult, requestPermissions or startResolutionForResult. All
     * values differ, which is what lets the if-else chains tell them apart.
     */
    private val LOCATION_SETTINGS_REQUEST_CODE = 5456
    private val EXIT_REQUEST_CODE = 1111
    private val NOTIFICATION_REQUEST_CODE = 2221
    private val APP_SETTINGS_NOTIFICATION_CODE = 2222
    private val BLUETOOTH_REQUEST_CODE = 2223

    private val APP_SETTINGS_BLUETOOTH_CODE = 2224
    private val LOCATION_REQUEST_CODE = 2225
    private val APP_SETTINGS_LOCATION_CODE = 2226
    private val GPS_REQUEST_CODE = 3333
    private val POST_NOTIFICATIONS_REQUEST_CODE = 4442
    private val BLUETOOTH_PERMISSION_REQUEST_CODE = 4443
    private val LOCATION_PERMISSION_REQUEST_CODE = 4444
    private val RESOLVE_LOCATION_REQUEST_CODE = 5555
    private val BLUETOOTH_SETTINGS_REQUEST_CODE = 6677

    private val CONSOLE_UPDATE_REQUEST_CODE = 7777

    /**
     * Assigned in onViewCreated. Every dialog and analytics path logs through it, so none of them
     * may run before the view is created.
     */
    private lateinit var mFirebaseAnalytics : FirebaseAnalytics

    /**
     * Backing list for the FirmwareUpdateAdapter. showUpdateTarget clears it and adds one item, so
     * the click position in onTargetItemClick indexes straight into this list.
     */
    private val targets = ArrayList<FirmwareTargetItem>()

    /**
     * newInstance stores the target type under this key and createPresenter reads it back. Both
     * read the key through a fragment instance, so the two must agree on its value.
     */
    private val TARGET_ARG_KEY = "toio target "

    // Up arrow heights at or below this many dp hide the arrow
    private val UP_ARROW_MIN_HEIGHT_DP = 34

    /**
     * Set true whenever the guide is (re)started. The next onPageScrolled marks the current page
     * as visible to the user and clears it.
     */
    private var guideResetPending = true

    /**
     * Values passed to logResult.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class ResultCodes {
        companion object {
            val unavailableCode = 104
            val disabledCode = 103
            val enabledCode = 100
        }
    }

    /**
     * Chooses which of the four target-list panels showScanPhase leaves visible.
     */
    private enum class ScanPhase {
        PRE_SCAN,
        SCANNING,
        TARGET_FOUND,
        TIMEOUT
    }

    /**
     * Implemented by the host activity. onGuideRequested is called after the user accepts the
     * console-update dialog and the console firmware has been removed.
     */
    interface OnFragmentChangeCartridgeUpdateListener {
        fun onGuideRequested()
    }

    /**
     * Read from the arguments in createPresenter. The lazy guide sets and every presenter.start
     * call depend on it, so it must be set before they run.
     */
    private lateinit var mToioType:ToioType

    companion object {

        /**
         * Stores the target type under TARGET_ARG_KEY and the status under "CONSOLE_MOCK_STATUS".
         * A null status is allowed; showUpdateTarget reads it only inside its BuildFlavor check,
         * where null keeps the scanning panel up.
         */
        fun newInstance(target: ToioType, status : UpdateState?): CartridgeTargetListFragment {
            val fragment = CartridgeTargetListFragment()
            val arg = Bundle().also {
                // TARGET_ARG_KEY is an instance field, so it is read through the freshly built
                // fragment.
                it.putSerializable(fragment.TARGET_ARG_KEY, target)
                it.putSerializable("CONSOLE_MOCK_STATUS", status)
            }
            fragment.arguments = arg
            return fragment
        }
    }

    /**
     * Built on first access from mToioType. The two sets differ only in the last argument passed
     * to getGuideSteps.
     */
    private val guidePages: Array<UpdateGuideStep> by lazy {
        UpdateGuideStep.Companion.getGuideSteps(getViewContext(), mToioType, false)
    }
    private val alternateGuidePages: Array<UpdateGuideStep> by lazy {
        UpdateGuideStep.Companion.getGuideSteps(getViewContext(), mToioType, true)
    }

    /**
     * One receiver instance is shared by every register and unregister call. A second unregister
     * therefore raises IllegalArgumentException, which unregisterBluetoothReceiver catches.
     */
    private val bluetoothReceiver: BroadcastReceiver = ScanStateReceiver()

    /**
     * Logs a select_content event, then shows a non-cancelable dialog targeted at the parent
     * fragment. Its request code matches the onPositive branch that opens the app's details page
     * in system settings.
     */
    fun showNotificationRationaleDialog() {
        val dialog = ConfirmDialog()
        val bundle = Bundle()
        bundle.putString("Req_permission_Notification","false")
        mFirebaseAnalytics.logEvent("select_content",bundle)
        dialog.setTitle("")
        dialog.setTargetFragment(parentFragment, APP_SETTINGS_NOTIFICATION_CODE)
        dialog.setMessage(
            getString(
                R.string.alert_notification_should_show_request_message
            )
        )
        dialog.setPositiveText(getString(R.string.common_ok))
        dialog.setCancelable(false)
        dialog.show(childFragmentManager, "notification check")
    }

    /**
     * Same pattern as the notification dialog, using the Bluetooth message and
     * APP_SETTINGS_BLUETOOTH_CODE, which onPositive also routes to the app details settings.
     */
    fun showBluetoothRationaleDialog() {
        val dialog = ConfirmDialog()
        val bundle = Bundle()
        bundle.putString("Req_permission_BlueTooth","false")
        mFirebaseAnalytics.logEvent("select_content",bundle)
        dialog.setTitle("")
        dialog.setTargetFragment(parentFragment, APP_SETTINGS_BLUETOOTH_CODE)
        dialog.setMessage(getString(R.string.alert_bluetooth_should_show_request_message))
        dialog.setPositiveText(getString(R.string.common_ok))
        dialog.setCancelable(false)
        dialog.show(childFragmentManager, "bluetooth check")
    }

    /**
     * Same pattern using APP_SETTINGS_LOCATION_CODE. It is reached only when a location request
     * was denied and no rationale is due.
     */
    fun showLocationRationaleDialog() {
        val dialog = ConfirmDialog()
        val bundle = Bundle()
        bundle.putString("Req_permission_Location","false")
        mFirebaseAnalytics.logEvent("select_content",bundle)
        dialog.setTitle("")
        dialog.setTargetFragment(parentFragment, APP_SETTINGS_LOCATION_CODE)
        dialog.setMessage(getString(R.string.alert_location_should_show_request_message))
        dialog.setPositiveText(getString(R.string.common_ok))
        dialog.setCancelable(false)
        dialog.show(childFragmentManager, "location check")
    }

    /**
     * Called only after POST_NOTIFICATIONS is denied. A false result, as after a permanent denial,
     * leads to the dialog that points to app settings.
     */
    fun shouldShowNotificationRationale(): Boolean {
        return requireActivity().shouldShowRequestPermissionRationale(
            Manifest.permission.POST_NOTIFICATIONS
        )
    }

    /**
     * Checks only ACCESS_COARSE_LOCATION, although requestLocationPermissions asks for coarse and
     * fine location together.
     */
    fun shouldShowLocationRationale(): Boolean {
        return requireActivity().shouldShowRequestPermissionRationale(
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }

    /**
     * Checks only BLUETOOTH_SCAN, although the request also includes BLUETOOTH_CONNECT.
     */
    fun shouldShowBluetoothRationale(): Boolean {
        return requireActivity().shouldShowRequestPermissionRationale(
            Manifest.permission.BLUETOOTH_SCAN
        )
    }

    /**
     * The answer arrives in onRequestPermissionsResult under POST_NOTIFICATIONS_REQUEST_CODE.
     * onPositive calls this only on API 33 (TIRAMISU) or later.
     */
    fun requestNotificationPermission() {
        requestPermissions(
            arrayOf(Manifest.permission.POST_NOTIFICATIONS),
            POST_NOTIFICATIONS_REQUEST_CODE
        )
    }

    /**
     * Both permissions share one request code. onRequestPermissionsResult decides only on
     * grantResults[0], which is BLUETOOTH_SCAN.
     */
    fun requestBluetoothPermissions() {
        requestPermissions(
            arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT),
            BLUETOOTH_PERMISSION_REQUEST_CODE
        )
    }

    /**
     * The result handler looks only at the first grant, which is coarse location.
     */
    fun requestLocationPermissions() {
        requestPermissions(
            arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            ),
            LOCATION_PERMISSION_REQUEST_CODE
        )
    }

    /**
     * requireActivity throws IllegalStateException while the fragment is detached, so every
     * caller, including the lazy guide sets, needs it attached.
     */
    fun getViewContext(): Context {
        return requireActivity()
    }

    /**
     * Listens for ACTION_STATE_CHANGED, registered in showUpdateTarget. It reacts only to
     * Bluetooth turning off.
     */
    private inner class ScanStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The default of -1 when the extra is missing matches no adapter state, so such a
            // broadcast is ignored.
            val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)

            if (BluetoothAdapter.STATE_TURNING_OFF == state) {
                Logger.d("Bluetooth state turning off")

                // Unregisters before switching panels, so further state broadcasts do not trigger
                // the timeout panel again.
                unregisterBluetoothReceiver()

                showError()
            }
        }
    }

    // Places the up arrow at the last page dot and hides it when there is too little room
    private inner class PageControlLayoutListener(private val pageControl: PageControl) :
        ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Removes itself first, so the placement runs once per registration. Each page-control
         * setup call adds a fresh listener.
         */
        override fun onGlobalLayout() {
            pageControl.viewTreeObserver.removeOnGlobalLayoutListener(this)
            val upArrow = rootView.findViewById<ImageView>(R.id.up_arrow_image_view)
            // x is the control's right edge minus half the smallest dot minus the dot spacing. For
            // example, x 100, width 200, dotMinSize 20 and dotSpace 8 give 100 + 200 - (10 + 8) =
            // 282.
            upArrow.x = pageControl.x + pageControl.width - (pageControl.dotMinSize / 2 + pageControl.dotSpace)
            // Converts dp to pixels. At density 2.0 the limit is 2.0 × 34 = 68 px, so an arrow 68
            // px high or less is hidden. Nothing here shows it again.
            val minHeight = (getViewContext().resources.displayMetrics.density * UP_ARROW_MIN_HEIGHT_DP).toInt()
            if (upArrow.height <= minHeight) {
                upArrow.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Fails fast if the host does not implement the listener, because mListner is lateinit and is
     * used later without a check.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentChangeCartridgeUpdateListener) {
            mListner = context
        } else {
            throw RuntimeException("$context must implement OnFragmentChangeCartridgeUpdateListener")
        }
    }

    /**
     * Shows the timeout panel rather than a dialog. The switch is posted to the main looper, so
     * callers on other threads, such as the broadcast receiver, may use it; the panel changes on a
     * later main-loop pass, not at once.
     */
    override fun showError() {
        val handler = Handler(getViewContext().mainLooper)

        handler.post { onScanTimeout() }
    }

    /**
     * With RESULT_OK, the positive answer arrives in onPositive under CONSOLE_UPDATE_REQUEST_CODE,
     * which removes the console firmware and asks the host for the guide. Cancel only logs in
     * onNegative.
     */
    private fun showConsoleUpdateDialog() {
        val dialog = ConfirmDialog()

        dialog.setTitle("")
        dialog.setTargetFragment(parentFragment, CONSOLE_UPDATE_REQUEST_CODE)
        dialog.setMessage(getString(R.string.alert_console_update_required_first_message))
        dialog.setPositiveText(getString(R.string.common_update))
        dialog.setNegativeText(getString(R.string.common_cancel))
        dialog.setCancelable(false)
        dialog.show(childFragmentManager, "console required check")
    }

    private fun onScanTimeout() {
        showScanPhase(ScanPhase.TIMEOUT)
    }

    /**
     * Safe to call repeatedly: an unregistered receiver makes unregisterReceiver throw
     * IllegalArgumentException, which is only logged.
     */
    private fun unregisterBluetoothReceiver() {
        try {
            requireActivity().unregisterReceiver(bluetoothReceiver)
        } catch (e: IllegalArgumentException) {
            Logger.d(e)
        }
    }

    /**
     * Clears the page dots, drops the last captured scroll listener and rebuilds the primary guide
     * at page 0. It then sets the tap areas and arrow to first-page states. It needs
     * guideViewPager to be assigned, so it must not run before onViewCreated.
     */
    fun resetGuide() {
        this.rootView.findViewById<PageControl>(R.id.page_control).removeAllViews()
        pageChangeListener?.let {
            this.guideViewPager.removeOnPageChangeListener(it)
        }
        guideResetPending = true
        showGuide(guidePages, 0)
        setupGuidePageControl()
        this.rootView.findViewById<View>(R.id.guide_right_tap_area).visibility = View.VISIBLE
        this.rootView.findViewById<View>(R.id.guide_left_tap_area).visibility = View.INVISIBLE
        this.rootView.findViewById<View>(R.id.guide_right_arrow).visibility = View.VISIBLE
    }

    /**
     * Used when switching between the primary and alternate sets. isAlternativePage is passed
     * through to PageControl, and the arrow placement is queued for the next layout.
     */
    private fun setupPageControl(guideViewPager: ViewPager, isAlternativePage: Boolean) {
        val pageControl = rootView.findViewById<PageControl>(R.id.page_control)

        pageControl.setViewPager(guideViewPager, isAlternativePage)

        attachArrowLayoutListener(pageControl)
    }

    private fun attachArrowLayoutListener(pageControl: PageControl) {
        pageControl.viewTreeObserver.addOnGlobalLayoutListener(
            PageControlLayoutListener(
                pageControl
            )
        )
    }

    /**
     * Runs on the main thread through the post in showUpdateTarget. The click listener captures
     * updateState, so later clicks use the status from that call.
     */
    private fun onTargetListReady(adapter: FirmwareUpdateAdapter, updateState: UpdateState) {
        showScanPhase(ScanPhase.TARGET_FOUND)
        listView.adapter = adapter
        listView.setOnItemClickListener { parent, view, position, id ->
            onTargetItemClick(
                updateState,
                parent,
                view,
                position,
                id
            )
        }
    }

    /**
     * Reacts only when the clicked view is the update button. Order matters: presenter.start runs
     * first, then the step check, the console-update check and the DoUpdate check. Only then are
     * the service and the update activity started for targets[position].
     */
    private fun onTargetItemClick(
        updateState: UpdateState,
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        if (view != null && view.id == R.id.update_execute_button) {
            // The second argument is true when either Bluetooth or location is off.
            presenter.start(mToioType, !presenter.isBluetoothEnabled() || !isLocationEnabled())

            // Any step ordered before BlueToothSettingChecked shows the timeout panel and stops
            // here.
            if (presenter.state < UpdateStep.BlueToothSettingChecked) {
                showError()
                return
            }

            if (updateState == UpdateState.RequireConsoleUpdate) {
                Logger.i("Require consle update")

                showConsoleUpdateDialog()

                return
            }

            // Any other state except DoUpdate ends silently here.
            if (updateState != UpdateState.DoUpdate) {
                Logger.i("Do not update")

                return
            }

            Logger.i("button $position pushed")

            val itemBundle = Bundle()
            // The position indexes targets directly, because the adapter was built from that list.
            itemBundle.putString(FirebaseAnalytics.Param.ITEM_ID, targets[position].bdAddress)
            itemBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, mToioType.toioType)
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, itemBundle)

            val serviceIntent = Intent(getViewContext(), CartridgeUpdateService::class.java)

            serviceIntent.putExtra("CARTRIDGE_DFU_INTENT_EXTRA", targets[position].bdAddress)

            // Both the service and the activity get the same bdAddress under
            // "CARTRIDGE_DFU_INTENT_EXTRA". Android expects a service started this way to call
            // startForeground soon after.
            getViewContext().startForegroundService(serviceIntent)

            val dfuIntent = Intent(getViewContext(), CartridgeUpdateActivity::class.java)

            dfuIntent.putExtra("CARTRIDGE_DFU_INTENT_EXTRA", targets[position].bdAddress)
            dfuIntent.putExtra("TOIOTYPE_INTENT_EXTRA", mToioType)
            // Unregistered before leaving, so Bluetooth turning off during the update does not
            // switch this screen to the timeout panel.
            unregisterBluetoothReceiver()
            startActivity(dfuIntent)
        }
    }

    /**
     * All four panels are set to View.INVISIBLE first, so exactly one is visible afterwards.
     * target_found_name_area is only ever shown here.
     */
    private fun showScanPhase(phase: ScanPhase) {
        rootView.findViewById<View>(R.id.target_list_before_scan).visibility = View.INVISIBLE
        rootView.findViewById<View>(R.id.target_list_scanning).visibility = View.INVISIBLE
        rootView.findViewById<View>(R.id.target_list_target_found).visibility = View.INVISIBLE
        rootView.findViewById<View>(R.id.target_list_timeout).visibility = View.INVISIBLE

        when (phase) {
            ScanPhase.PRE_SCAN -> rootView.findViewById<View>(R.id.target_list_before_scan).visibility = View.VISIBLE
            ScanPhase.SCANNING -> rootView.findViewById<View>(R.id.target_list_scanning).visibility = View.VISIBLE
            ScanPhase.TARGET_FOUND -> {
                rootView.findViewById<View>(R.id.target_list_target_found).visibility = View.VISIBLE
                rootView.findViewById<View>(R.id.target_found_name_area).visibility = View.VISIBLE
            }
            ScanPhase.TIMEOUT -> rootView.findViewById<View>(R.id.target_list_timeout).visibility = View.VISIBLE
        }
    }

    /**
     * Returns true only on SUCCESS. For a resolvable error whose dialog is shown, unavailableCode
     * is logged later, when a dialog fragment is destroyed; otherwise it is logged at once. Both
     * failure paths return false.
     */
    private fun checkGooglePlayServices(): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val status = googleApiAvailability.isGooglePlayServicesAvailable(requireActivity().application)

        if (status == ConnectionResult.SUCCESS) {
            return true
        } else if (googleApiAvailability.isUserResolvableError(status) && googleApiAvailability.showErrorDialogFragment(
                requireActivity(),
                status,
                0x03
            )
        ) {
            // Registered with recursive = false on the activity's manager, where the error dialog
            // fragment is added.
            val fragmentManager = requireActivity().supportFragmentManager
            fragmentManager.registerFragmentLifecycleCallbacks(
                DialogDestroyedCallback(true),
                false
            )
        } else {
            logResult(ResultCodes.unavailableCode)
        }

        return false
    }

    /**
     * Reacts to the first DialogFragment destroyed in the activity's fragment manager, then
     * unregisters itself. Child managers are excluded because registration passes recursive = false.
     */
    private inner class DialogDestroyedCallback(private val subscribe: Boolean) : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
            if (subscribe && f is DialogFragment) {
                logResult(ResultCodes.unavailableCode)
                fm.unregisterFragmentLifecycleCallbacks(this)
            }
        }
    }

    /**
     * Writes only to the debug log, and skips it while paused or while the activity is finishing.
     */
    private fun logResult(result: Int) {
        if (!paused && !requireActivity().isFinishing) {
            Logger.d(result.toString())
        }
    }

    /**
     * Routes dialog answers by request code. Permission codes chain to the system request only
     * with RESULT_OK and a high enough API level. App-settings codes open the app details page,
     * GPS opens the location settings, and console update removes the firmware.
     */
    override fun onPositive(requestCode: Int, resultCode: Int) {
        Logger.i("succeeded. requestCode: $requestCode; resultCode: $resultCode")

        if (requestCode == EXIT_REQUEST_CODE) {
            requireActivity().finish()
        } else if (requestCode == NOTIFICATION_REQUEST_CODE) {
            // POST_NOTIFICATIONS is a runtime permission from API 33. Below that, nothing is
            // requested and the flow stops here.
            if (Activity.RESULT_OK == resultCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestNotificationPermission()
            }
        } else if (requestCode == BLUETOOTH_REQUEST_CODE) {
            // The Bluetooth scan and connect runtime permissions exist from API 31 (S). Older
            // versions skip the request.
            if (Activity.RESULT_OK == resultCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                requestBluetoothPermissions()
            }
        } else if (requestCode == LOCATION_REQUEST_CODE) {
            // Unlike the two branches above, location has no API-level gate.
            if (Activity.RESULT_OK == resultCode) {
                requestLocationPermissions()
            }
        } else if (
            requestCode == APP_SETTINGS_NOTIFICATION_CODE
            || requestCode == APP_SETTINGS_BLUETOOTH_CODE
            || requestCode == APP_SETTINGS_LOCATION_CODE

        ) {
            // 設定からアプリ情報を開く
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri = Uri.fromParts("package", requireActivity().packageName, null)
            intent.data = uri
            // Sets an explicit component resolved through the package manager before starting the
            // activity.
            intent.component = intent.resolveActivity(requireActivity().packageManager)
            requireActivity().startActivity(intent)
        } else if (requestCode == GPS_REQUEST_CODE) {
            if (Activity.RESULT_OK == resultCode) {
                // The result comes back in onActivityResult under LOCATION_SETTINGS_REQUEST_CODE,
                // which only logs.
                startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), LOCATION_SETTINGS_REQUEST_CODE)
                logResult(ResultCodes.disabledCode)
            }
        } else if (requestCode == CONSOLE_UPDATE_REQUEST_CODE && Activity.RESULT_OK == resultCode) {
            // The firmware is removed before the host is told to show the guide.
            presenter.removeConsoleFirmware()

            mListner.onGuideRequested()
        }
    }

    /**
     * LOCATION_SETTINGS only logs. BLUETOOTH_SETTINGS always logs an analytics event. With
     * RESULT_OK and a pending request it marks Bluetooth as checked, handles the status and starts
     * the scan, in that order. RESULT_OK without a pending request does nothing; any other result
     * shows the timeout panel.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == LOCATION_SETTINGS_REQUEST_CODE) {
            Logger.d("location setting")
        }

        if (requestCode == BLUETOOTH_SETTINGS_REQUEST_CODE) {
            val bluetoothParams = Bundle()
            bluetoothParams.putString("bluetooth","false")
            mFirebaseAnalytics.logEvent("select_content",bluetoothParams)

            if (Activity.RESULT_OK == resultCode) {
                Logger.d("Bluetooth setting")

                if (presenter.isRequested) {
                    presenter.state = UpdateStep.BlueToothSettingChecked

                    presenter.handleUpdateStatus()

                    presenter.startScan()
                }
            } else {
                showError()
            }
        }
    }

    /**
     * Clears paused first, so logResult works again. When presenter.targetStatus reports Updated,
     * the shared repository result is reset to NotUpdate, the scanning panel is shown, the
     * presenter restarts and the guide returns to page 0.
     */
    override fun onResume() {
        super.onResume()

        paused = false

        val result = presenter.targetStatus
        if (result == UpdateResult.Updated) {
            ToioApplication.toioRepository.updateResult = UpdateResult.NotUpdate

            showScanning()

            presenter.start(mToioType, true)

            resetGuide()
        }
    }

    /**
     * The receiver is dropped while paused. The next showUpdateTarget registers it again.
     */
    override fun onPause() {
        super.onPause()

        paused = true

        unregisterBluetoothReceiver()
    }

    /**
     * getResult throws ApiException when the location settings are not satisfied. On success,
     * Bluetooth is checked and enabledCode is logged. RESOLUTION_REQUIRED tries the system
     * resolution dialog and returns. If that fails, or on any other status code, the location
     * settings screen opens instead.
     */
    private fun onLocationSettingsResult(task: Task<LocationSettingsResponse>) {
        try {
            task.getResult(ApiException::class.java)

            // Check bluetooth state
            presenter.checkBluetoothState()

            logResult(ResultCodes.enabledCode)
        } catch (exception: ApiException) {
            if (exception.statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                try {
                    // Cast to a resolvable exception.
                    val resolvable = exception as ResolvableApiException

                    // Started with the activity, so its result goes to the activity's
                    // onActivityResult, not this fragment's.
                    resolvable.startResolutionForResult(
                        requireActivity(),
                        RESOLVE_LOCATION_REQUEST_CODE
                    )
                    return
                } catch (e: IntentSender.SendIntentException) {
                    Logger.e(e.localizedMessage)
                } catch (e: ClassCastException) {
                    Logger.e(e.localizedMessage)
                }
            }

            startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), LOCATION_SETTINGS_REQUEST_CODE)

            logResult(ResultCodes.disabledCode)
        }
    }

    /**
     * Binds in primary mode with the sizes of both sets, then queues the arrow placement for the
     * next layout.
     */
    private fun setupGuidePageControl() {
        val pageControl = rootView.findViewById<PageControl>(R.id.page_control)
        pageControl.bind(
            guideViewPager,
            guidePages.size,
            alternateGuidePages.size,
            false
        )

        attachArrowLayoutListener(pageControl)
    }

    /**
     * Each call builds a new adapter, jumps to pageIndex, rewires the tap areas and adds a new
     * scroll listener. Inside that listener, guidePages is this parameter, not the field, so
     * contentEquals against alternateGuidePages is true only while the alternate set is shown.
     */
    private fun showGuide(guidePages: Array<UpdateGuideStep>, pageIndex: Int) {
        // Local to this call, so each rebuilt guide starts armed. It makes presenter.start run
        // only once per arrival on the last page.
        var allowAutomaticSlidingIn = true
        val alphaStartOffset = 0.5f
        val alphaStep = 0.4f
        val alphaOffset = 1.2f
        val nextIndex = 2

        val guideViewPager = this.rootView.findViewById<ViewPager>(R.id.guide_view_pager)

        try {
            val adapter = CartridgePagerAdapter(
                childFragmentManager,
                guidePages
            )

            guideViewPager.adapter = adapter
            guideViewPager.currentItem = pageIndex

            this.setupPageButtons(guideViewPager)

            guideViewPager.addOnPageChangeListener(object :
                OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    // Alpha is 0.4 + |0.5 - offset| × 1.2. An offset of 0 or 1 gives 1.0, and an
                    // offset of 0.5 gives 0.4, so the pager dims mid-swipe.
                    val offsetPage = abs(alphaStartOffset - positionOffset)
                    guideViewPager.alpha = alphaStep + offsetPage * alphaOffset

                    // Captured on every scroll, so resetGuide and the console link remove
                    // whichever listener last scrolled.
                    pageChangeListener = this

                    // instantiateItem returns the adapter's fragment for this position. The cast
                    // requires every page to be a CartridgeGuidePageFragment.
                    val page =adapter.instantiateItem(guideViewPager, position) as CartridgeGuidePageFragment
                    val animation = AnimationUtils.loadAnimation(getViewContext(),
                        R.anim.guide_page_slide_in_left
                    )

                    // When the page's console link is tapped, the pager switches to the alternate set at
                    // nextIndex. The old listener is removed because showGuide has just added a
                    // new one, and the page control is rebound in alternate mode.
                    page.setConsoleLinkListener(object : ConsoleLinkListener {
                        override fun onConsoleLinkClicked() {
                            guideViewPager.startAnimation(animation)
                            showGuide(alternateGuidePages, nextIndex)
                            guideViewPager.removeOnPageChangeListener(pageChangeListener as OnPageChangeListener)
                            setupPageControl(guideViewPager, true)
                        }
                    })

                    // True on the first scroll after a reset, or at nextIndex while the alternate
                    // set is showing.
                    if (guideResetPending || (position == nextIndex && guidePages.contentEquals(
                            alternateGuidePages
                        ))) {
                        // Only when BuildFlavor.MOCK.value equals "production" is the right arrow
                        // animation pinned to frame 0.
                        if (BuildFlavor.MOCK.value == "production") {
                            val rArrow = rootView.findViewById<LottieAnimationView>(R.id.guide_right_arrow)
                            rArrow.setMinAndMaxFrame(0, 0)
                        }
                        page.userVisibleHint = true

                        guideResetPending = false
                    }
                }

                // Tap areas and the arrow update only once the scroll settles. On the alternate
                // set, reaching an index below nextIndex (0 or 1) rebuilds the primary set at that
                // same index and rebinds the control in primary mode.
                override fun onPageScrollStateChanged(state: Int) {
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        val isFirstPage = guideViewPager.currentItem == 0
                        val isLastPage: Boolean =
                            guideViewPager.currentItem == guidePages.size - 1
                        val rArrow =
                            rootView.findViewById<LottieAnimationView>(R.id.guide_right_arrow)
                        if (guideViewPager.currentItem <= nextIndex - 1 &&
                            guidePages.contentEquals(alternateGuidePages))
                        {
                            // The qualified guidePages is the field, meaning the primary set,
                            // unlike the parameter used elsewhere in this listener.
                            this@CartridgeTargetListFragment.showGuide(this@CartridgeTargetListFragment.guidePages, guideViewPager.currentItem)
                            guideViewPager.removeOnPageChangeListener(this)
                            setupPageControl(guideViewPager, false)

                            guideResetPending = true
                        }

                        // On the last page, the receiver is dropped, the presenter starts and the
                        // arrow hides, once per arrival. Leaving the last page re-arms this.
                        if (isLastPage) {
                            if (allowAutomaticSlidingIn) {
                                unregisterBluetoothReceiver()

                                presenter.start(mToioType, true)

                                rArrow.visibility = View.INVISIBLE

                                allowAutomaticSlidingIn = false
                            }
                        } else {
                            rArrow.visibility = View.VISIBLE

                            if (BuildFlavor.MOCK.value == "production") {
                                rArrow.setMinAndMaxFrame(0, 0)
                            }

                            allowAutomaticSlidingIn = true
                        }

                        // Example with 4 pages: at index 3 the right tap area hides; at index 0
                        // the left one hides.
                        rootView.findViewById<View>(R.id.guide_right_tap_area).visibility =
                            if (isLastPage) View.INVISIBLE else View.VISIBLE
                        rootView.findViewById<View>(R.id.guide_left_tap_area).visibility =
                            if (isFirstPage) View.INVISIBLE else View.VISIBLE
                    }
                }

                override fun onPageSelected(position: Int) {
                }
            })

        } catch (exception: Resources.NotFoundException) {
            Logger.d(exception)
        }

        // Assigned even when NotFoundException was caught, so resetGuide can still use the pager.
        this.guideViewPager = guideViewPager
    }

    /**
     * setOnClickListener replaces any earlier listener, so repeated calls do not stack handlers.
     */
    fun setupPageButtons(guideViewPager: ViewPager) {
        rootView.findViewById<View>(R.id.guide_right_tap_area)
            .setOnClickListener { nextGuidePage(guideViewPager, it) }

        rootView.findViewById<View>(R.id.guide_left_tap_area)
            .setOnClickListener { previousGuidePage(guideViewPager, it) }
    }

    /**
     * ViewPager clamps out-of-range items, so tapping past the last page stays on the last page.
     */
    private fun nextGuidePage(pager: ViewPager, view: View) {
        val index = pager.currentItem + 1
        pager.currentItem = index
    }

    /**
     * Index 0 minus 1 is clamped back to 0 by the pager.
     */
    private fun previousGuidePage(pager: ViewPager, view: View) {
        val index = pager.currentItem - 1
        pager.currentItem = index
    }
    override fun createView(): UpdateView {
        return this
    }

    /**
     * Reports attached while an activity is present, which is the same condition requireActivity
     * needs.
     */
    override fun isViewAttached(): Boolean {
        return activity != null
    }

    /**
     * Reads mToioType before anything else, since init and the lazy guide sets use it. A missing
     * argument fails the cast, so the fragment must come from newInstance.
     */
    override fun createPresenter(): UpdatePresenter {
        // Check target type for which updating is started
        val args = arguments
        mToioType = args?.getSerializable(TARGET_ARG_KEY) as ToioType

        val result = UpdatePresenter()
        result.init(getViewContext(), mToioType)
        val viewModelCreator = (requireActivity().applicationContext as ToioApplication).creator.targetListDependencies
        // The presenter is wired with the targetList and cartridge entries from the application's
        // creator.
        result.attach(viewModelCreator.targetList, viewModelCreator.cartridge)
        return result
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Assigned before super.onViewCreated runs.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireActivity().baseContext)

        super.onViewCreated(view, savedInstanceState)

        // Clears the list, drops the receiver, resets the stored result and restarts the
        // presenter. The second rescan button below does the same, except it keeps the receiver
        // registered and shows the name area again.
        rootView.findViewById<TextView>(R.id.rescan_text_view).setOnClickListener {
            listView.adapter = null
            targets.clear()

            unregisterBluetoothReceiver()

            ToioApplication.toioRepository.updateResult = UpdateResult.NotUpdate

            presenter.start(mToioType, true)
        }

        rootView.findViewById<Button>(R.id.rescan_button_2).setOnClickListener {
            listView.adapter = null
            targets.clear()

            ToioApplication.toioRepository.updateResult = UpdateResult.NotUpdate

            presenter.start(mToioType, true)

            rootView.findViewById<ConstraintLayout>(R.id.target_found_name_area).visibility =
                View.VISIBLE
        }

        // Clears any stored result before the first scan.
        ToioApplication.toioRepository.resetResult()

        showScanPhase(ScanPhase.PRE_SCAN)

        // Must be assigned before any showUpdateTarget, onTargetListReady or rescan handler uses
        // the lateinit listView.
        listView = rootView.findViewById(R.id.target_list_item)
        // GONE on first creation; resetGuide and the scroll listener use INVISIBLE instead.
        this.rootView.findViewById<View>(R.id.guide_left_tap_area).visibility =
            View.GONE
        showGuide(guidePages, 0)
        setupGuidePageControl()
    }

    /**
     * Assigned in onViewCreated from target_list_item.
     */
    private lateinit var listView: ListView;

    /**
     * Fills the before-scan, scanning and not-found messages. The before-scan text also takes
     * guidePages.size, which forces the lazy guide set to build.
     */
    override fun showTargetName(targetName: String) {
        rootView.findViewById<TextView>(R.id.before_scan_message_text_view).text = getViewContext().getString(
            R.string.updatetargetlist_message_before_scan,
            guidePages.size,
            targetName
        )
        rootView.findViewById<TextView>(R.id.scanning_message_text_view).text = getViewContext().getString(
            R.string.updatetargetlist_message_scanning,
            targetName
        )
        rootView.findViewById<TextView>(R.id.not_found_message_text_view).text = getViewContext().getString(
            R.string.updatetargetlist_message_not_found_target,
            targetName
        )
    }

    /**
     * Stops early without Play services. Otherwise it checks high-accuracy settings with
     * setAlwaysShow(true), and the answer arrives asynchronously in onLocationSettingsResult.
     */
    override fun requestLocationEnable() {
        val googlePlayStatus = checkGooglePlayServices()

        if (!googlePlayStatus) {
            return
        }

        val mLocationRequest = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)

        val builder = LocationSettingsRequest.Builder().setAlwaysShow(true).addLocationRequest(mLocationRequest)
        val client = LocationServices.getSettingsClient(requireActivity())
        val task = client.checkLocationSettings(builder.build())

        task.addOnCompleteListener { onLocationSettingsResult(it) }
    }

    /**
     * Registers the Bluetooth receiver on each call, replaces the list with a single item and
     * posts the panel change and adapter to the main thread.
     */
    override fun showUpdateTarget(
        version: ToioVersion,
        bda: String,
        targetName: String,
        status: UpdateState
    ) {
        var mUpdateState: UpdateState? = status

        val intentFilter = IntentFilter()
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        requireActivity().registerReceiver(bluetoothReceiver, intentFilter)

        listView.adapter = null
        targets.clear()

        // Only when BuildFlavor.MOCK.value equals "production" is the state taken from the
        // CONSOLE_MOCK_STATUS argument. A null status shows scanning and LowBattery shows the
        // timeout panel, both returning with the receiver already registered; any other status
        // replaces mUpdateState.
        if (BuildFlavor.MOCK.value == "production") {
            val args = arguments
            val consoleStatus = args?.getSerializable("CONSOLE_MOCK_STATUS") as UpdateState?

            when (consoleStatus) {
                null -> {
                    showScanning()

                    return
                }
                UpdateState.LowBattery -> {
                    showError()

                    return
                }
                else -> {
                    mUpdateState = consoleStatus
                }
            }
        }

        val targetIcon: Int = if (mToioType == ToioType.CONSOLE) {
            R.drawable.ic_console_small
        } else {
            R.drawable.ic_cartridge_small
        }

        // Pads the major version to two digits and the minor to four; major 1, minor 23 gives
        // "v01.0023".
        val versionText = "v" + String.format("%02d", version.major) + "." + String.format(
            "%04d",
            version.minor
        )

        val targetItem = FirmwareTargetItem(
            targetIcon,
            targetName,
            versionText,
            mToioType,
            bda,
            mUpdateState,
            0,
            ""
        )

        targets.add(targetItem)

        val adapter = FirmwareUpdateAdapter(getViewContext(), R.layout.list_update_item, targets)

        val handler = Handler(getViewContext().mainLooper)

        // The list item carries mUpdateState, but the click handler receives the original status
        // argument.
        handler.post { onTargetListReady(adapter, status) }
    }

    /**
     * Resets the presenter before rechecking Bluetooth, so the check starts from a fresh state.
     */
    override fun onDone() {
        presenter.resetState()

        presenter.checkBluetoothState()
    }

    /**
     * Non-cancelable dialog using BLUETOOTH_REQUEST_CODE. Confirming with RESULT_OK requests the
     * Bluetooth permissions on API 31 and later; cancel finishes the activity.
     */
    override fun showBluetoothPermissionMessage(targetName: String) {
        val params = Bundle()
        params.putString("BlueTooth_access","false")
        mFirebaseAnalytics.logEvent("select_content",params)
        val dialog = ConfirmDialog()

        dialog.setTargetFragment(parentFragment, BLUETOOTH_REQUEST_CODE)
        dialog.setTitle("")
        dialog.setMessage(
            getString(
                R.string.alert_bluetooth_permission_message,
                targetName
            )
        )
        dialog.setPositiveText(getString(R.string.alert_next_button))
        dialog.setCancelable(false)
        dialog.show(childFragmentManager, "bluetooth check")
    }

    /**
     * Confirming with RESULT_OK requests location permissions at any API level; cancel finishes
     * the activity.
     */
    override fun showLocationPermissionMessage(targetName: String) {
        val params = Bundle()
        params.putString("Location_access","false")
        mFirebaseAnalytics.logEvent("select_content",params)
        val dialog = ConfirmDialog()

        dialog.setTargetFragment(parentFragment, LOCATION_REQUEST_CODE)
        dialog.setTitle("")
        dialog.setMessage(
            getString(
                R.string.alert_location_message,
                targetName
            )
        )
        dialog.setPositiveText(getString(R.string.alert_next_button))
        dialog.setCancelable(false)
        dialog.show(childFragmentManager, "location check")
    }

    /**
     * Confirming with RESULT_OK requests POST_NOTIFICATIONS on API 33 and later; cancel finishes
     * the activity.
     */
    override fun showNotificationPermissionMessage(targetName: String) {
        val params = Bundle()
        params.putString("Notification_access","false")
        mFirebaseAnalytics.logEvent("select_content",params)
        val dialog = ConfirmDialog()

        dialog.setTargetFragment(parentFragment, NOTIFICATION_REQUEST_CODE)
        dialog.setTitle("")
        dialog.setMessage(
            getString(
                R.string.alert_notification_message,
                targetName
            )
        )
        dialog.setPositiveText(getString(R.string.alert_next_button))
        dialog.setCancelable(false)
        dialog.show(childFragmentManager, "notification check")
    }

    /**
     * With no target listed yet, the target name view is made visible.
     */
    override fun onStart() {
        super.onStart()
        if(targets.size == 0){
            this.rootView.findViewById<TextView>(R.id.target_found_name).visibility = View.VISIBLE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_cartridge_update_target_list
    }

    /**
     * Uses EXIT_REQUEST_CODE, so either answer finishes the activity.
     */
    override fun showBatteryWarning() {
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.ITEM_ID,"low_battery")
        mFirebaseAnalytics.logEvent("select_content",params)

        val dialog = ConfirmDialog()

        dialog.setTargetFragment(parentFragment, EXIT_REQUEST_CODE)
        dialog.setTitle("")
        dialog.setMessage(getString(R.string.alert_battery_message))
        dialog.setPositiveText(getString(R.string.alert_battery_button))
        dialog.setCancelable(false)
        dialog.show(childFragmentManager, "battery check")
    }

    override fun showScanning() {
        showScanPhase(ScanPhase.SCANNING)
    }

    /**
     * Uses the application context to look up the Wi-Fi service.
     */
    override fun isWifiEnabled(): Boolean {
        val context = requireActivity().applicationContext
        val wifi = context.getSystemService(Context.WIFI_SERVICE) as WifiManager

        return wifi.isWifiEnabled
    }

    /**
     * Only the exit, notification, Bluetooth and location codes finish the activity. Closing the
     * GPS or console-update dialog only logs.
     */
    override fun onNegative(requestCode: Int) {
        Logger.i("cancelled. requestCode: $requestCode; ")

        if (requestCode == EXIT_REQUEST_CODE) {
            requireActivity().finish()
        } else if (requestCode == NOTIFICATION_REQUEST_CODE) {
            requireActivity().finish()
        } else if (requestCode == BLUETOOTH_REQUEST_CODE) {
            requireActivity().finish()
        } else if (requestCode == LOCATION_REQUEST_CODE) {
            requireActivity().finish()
        }
    }

    /**
     * Only the GPS provider counts, so a device with just network location enabled reports false.
     */
    override fun isLocationEnabled(): Boolean {
        val manager =
            requireActivity().applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * Sets the found name before switching panels.
     */
    override fun showFindingItem(target: String) {
        this.rootView.findViewById<TextView>(R.id.target_found_name).text = target
        showScanPhase(ScanPhase.TARGET_FOUND)
    }

    /**
     * Uses GPS_REQUEST_CODE. Confirming with RESULT_OK opens the system location settings and logs
     * disabledCode.
     */
    override fun showLocationError(targetName: String) {
        val dialog = ConfirmDialog()

        val params = Bundle()
        params.putString("GPS","false")
        mFirebaseAnalytics.logEvent("select_content",params)

        dialog.setTitle("")
        dialog.setTargetFragment(parentFragment, GPS_REQUEST_CODE)
        dialog.setMessage(
            getString(
                R.string.alert_gps_should_show_request_message,
                targetName
            )
        )
        dialog.setPositiveText(getString(R.string.common_ok))
        dialog.setNegativeText(getString(R.string.alert_gps_dialog_close))
        dialog.setCancelable(false)
        dialog.show(childFragmentManager, "location check")
    }

    /**
     * Each branch decides on the first grant only. When granted, the presenter restarts. When
     * denied and no rationale is due, the dialog pointing to app settings appears; a denial that
     * still allows a rationale does nothing here.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // An empty result array arrives when the request was interrupted, so nothing is decided.
        if (grantResults.size < 1) {
            Logger.i("onRequestPermissionsResult:DENYED")
            return
        }
        if (requestCode == POST_NOTIFICATIONS_REQUEST_CODE) {
            if (PackageManager.PERMISSION_DENIED != grantResults[0]) {
                presenter.start(mToioType, true)
                Logger.i("SYSTEM_NOTIFICATION_PERMISSION_REQUEST_CODE ")
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    && !shouldShowNotificationRationale()) {
                    showNotificationRationaleDialog()
                }
            }
        } else if (requestCode == BLUETOOTH_PERMISSION_REQUEST_CODE) {
            if (PackageManager.PERMISSION_DENIED != grantResults[0]) {
                presenter.start(mToioType, true)
                Logger.i("SYSTEM_BLUETOOTH_PERMISSION_REQUEST_CODE ")
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && !shouldShowBluetoothRationale()
                ) {
                    showBluetoothRationaleDialog()
                }
            }
        } else if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            // Runs before the grant check, so the timeout panel is posted even when location is
            // granted and the presenter restarts.
            showError()

            if (PackageManager.PERMISSION_DENIED != grantResults[0]) {
                presenter.start(mToioType, true)
                Logger.i("SYSTEM_LOCATION_PERMISSION_REQUEST_CODE ")
            } else {
                if (!shouldShowLocationRationale()) {
                    showLocationRationaleDialog()
                }
            }
        }
    }
}

/*
 * Hosts the notifications fragment in a container layout and reacts to its clicks through
 * NotificationsContract.NotificationListener. An update click logs a Firebase select-content event
 * with the firmware's product id hash. It then opens the cube target list for CORE_CUBE firmware,
 * or the cartridge target list for any other type. A detail click opens the update information
 * screen. In both cases the chosen firmware is set on a DeviceTypeProvider rather than put in the
 * intent. An optional shake detector is started in onCreate and stopped in onDestroy.
 */
package io.toio.android.update.presentation.presenter.notifications

import android.content.Context
import android.content.Intent
import android.hardware.SensorManager
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import app.core.BaseActivity
import app.core.BuildFlavor
import app.update.UpdateState
import device.DeviceTypeProvider
import io.toio.android.update.R
import io.toio.android.update.domain.model.FirmwareUpdateInfo
import io.toio.android.update.domain.model.ToioType
import io.toio.android.update.presentation.presenter.update.cartridgetargetlist.CartridgeUpdateTargetListActivity
import io.toio.android.update.presentation.presenter.update.info.UpdateInformationActivity
import io.toio.android.update.presentation.presenter.update.targetlist.TargetListFragment
import io.toio.android.update.presentation.presenter.update.targetlist.UpdateTargetListActivity
import shake.ShakeDetector

class NotificationsActivity : BaseActivity(), NotificationsContract.NotificationListener {

    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    /**
     * Stays null unless the flavor check in setupSensors passes, so onDestroy uses a safe call.
     */
    private var shakeDetector: ShakeDetector? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.container)

        setupSensors()
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        setTitle(R.string.screen_title_notification)
        replaceFragment(NotificationsContract.Companion.newInstance(), R.id.container)

    }

    private fun setupSensors() {
        // Shake detection starts only when the literal "production" equals BuildFlavor.DEVELOP's
        // value.
        if ("production" == BuildFlavor.DEVELOP.value) {
            val sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
            shakeDetector = ShakeDetector(this)
            shakeDetector?.start(sensorManager)
        }
    }

    override fun onDestroy() {
        shakeDetector?.stop()
        super.onDestroy()
    }

    override fun onUpdateClicked(firmware: FirmwareUpdateInfo) {
        val deviceTypeProvider = DeviceTypeProvider()
        deviceTypeProvider.firmware = firmware
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, firmware.productIdHash)
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
        // Every type other than CORE_CUBE takes the else branch, so any added ToioType value also
        // opens the cartridge list.
        if (deviceTypeProvider.firmware.type == ToioType.CORE_CUBE) {
            val intent = Intent(this, UpdateTargetListActivity::class.java)
            // Adds UpdateState.DoUpdate under TargetListFragment's mock key only when
            // BuildFlavor.MOCK's value equals "production". Otherwise the intent carries no
            // extras.
            if ("production" == BuildFlavor.MOCK.value) {
                intent.putExtra(TargetListFragment.cubeMockExtra, UpdateState.DoUpdate)
            }
            startActivity(intent)
        } else {
            val intent = Intent(this, CartridgeUpdateTargetListActivity::class.java)
            // This branch uses a literal key instead of a shared constant, so the receiving screen
            // must read exactly "CONSOLE_MOCK_STATUS".
            if ("production" == BuildFlavor.MOCK.value) {
                intent.putExtra("CONSOLE_MOCK_STATUS", UpdateState.DoUpdate)
            }
            startActivity(intent)
        }
    }

    /**
     * Unlike onUpdateClicked, this logs no analytics event and does not branch on the firmware
     * type.
     */
    override fun onDetailClicked(firmware: FirmwareUpdateInfo) {
        DeviceTypeProvider().firmware = firmware
        val intent = Intent(this, UpdateInformationActivity::class.java)
        startActivity(intent)
    }
}

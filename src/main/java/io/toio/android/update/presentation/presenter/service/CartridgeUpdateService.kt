/*
 * Runs a cartridge firmware update as a started foreground service that refuses binding. A start
 * command begins the update on the scanner taken from the application's creator, passing the
 * device address extra, and keeps the DfuNotifier notification in the foreground. Local broadcasts
 * then release the package for sending, abort the update, or stop the service, while a second
 * receiver passes progress values to the notification. Both the start and broadcast paths share
 * lastAction, so an action equal to the last one seen is ignored. The sending flag decides whether
 * removing the task reports a failure.
 */
package io.toio.android.update.presentation.presenter.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import app.cartridge.update.CartridgeScanner
import app.notification.DfuNotifier
import app.notification.NotificationHost
import logging.Logger
import io.toio.android.update.ToioApplication
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class CartridgeUpdateService : Service() {

    private lateinit var mCartridgeUpdate: CartridgeScanner
    private lateinit var mLocalReceiver: BroadcastReceiver
    private lateinit var mProgressReceiver: BroadcastReceiver

    /**
     * True only from a SEND_PACKAGE broadcast until the next ABORT or STOP_SERVICE. onTaskRemoved
     * reads it.
     */
    private var sending: Boolean = false
    /**
     * Starts as an empty string, so the first start command or broadcast never matches it, even
     * when its action is null. onStartCommand and LocalReceiver both read and write it, so a start
     * action and a broadcast action are compared against each other.
     */
    private var lastAction: String? = ""

    private lateinit var mToioNotification: NotificationHost

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()

        Logger.log("create service")

        val di = applicationContext as ToioApplication
        mCartridgeUpdate = di.creator.cartridgeUpdate.update

        val notification = DfuNotifier()
        notification.attach(applicationContext)
        mToioNotification = notification

        // Both receivers are registered with LocalBroadcastManager, so only broadcasts sent within
        // this app reach them. onDestroy unregisters each one.
        mLocalReceiver = LocalReceiver()
        val filter = IntentFilter()
        filter.addAction(ACTION_ABORT)
        filter.addAction(ACTION_SEND_PACKAGE)
        filter.addAction(ACTION_STOP_SERVICE)
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(mLocalReceiver, filter)

        mProgressReceiver = ProgressReceiver()
        val progressFilter = IntentFilter()
        progressFilter.addAction(ACTION_PROGRESS)
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(mProgressReceiver, progressFilter)
    }

    override fun onDestroy() {
        super.onDestroy()

        Logger.log("destroy service")

        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(mLocalReceiver)
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(mProgressReceiver)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        intent?.also {
            val receiverAction = it.action

            // A start whose action equals the last one seen skips both init and startUpdate. For
            // example, two start intents with the same action in a row begin the update once.
            if (lastAction != receiverAction) {
                lastAction = receiverAction
                mCartridgeUpdate.init(applicationContext)

                val bda = it.getStringExtra(CARTRIDGE_DFU_INTENT_EXTRA)!!
                mCartridgeUpdate.startUpdate(bda)
            }
        }

        // 283 is the id of the foreground notification
        startForeground(283, mToioNotification.getNotification())
        // The foreground call runs on every start, including a null intent or a repeated action.
        // START_NOT_STICKY means the system will not recreate the service with a null intent after
        // killing it.
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)

        Logger.log("task removed")

        // The failure notice is shown only while a package is being sent. The service stops either
        // way.
        if (sending) {
            mToioNotification.notifyFailure(rootIntent)
        }

        stopSelf()
    }

    private inner class LocalReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {

            val receiverAction = intent.action
            // For example, a second ABORT in a row is dropped, and so is an ABORT that arrives
            // right after a start command whose action was ABORT.
            if (lastAction == receiverAction) {
                return
            }

            lastAction = receiverAction
            Logger.log("receive action is: %s", receiverAction)

            when (intent.action) {
                ACTION_SEND_PACKAGE -> {
                    sending = true
                    mCartridgeUpdate.release()
                }
                ACTION_ABORT -> {
                    sending = false
                    mCartridgeUpdate.cancelUpdate()
                }
                ACTION_STOP_SERVICE -> {
                    // The update is cancelled before stopSelf, so the scanner is told to stop
                    // while the service still exists.
                    sending = false
                    mCartridgeUpdate.cancelUpdate()
                    stopSelf()
                }
            }
        }
    }

    private inner class ProgressReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {

            val receiverAction = intent.action
            if (receiverAction == ACTION_PROGRESS) {
                // A progress broadcast without the extra shows 0.
                val progress = intent.getIntExtra(EXTRA_PROGRESS, 0)
                mToioNotification.showProgress(progress)
            }
        }
    }

    companion object {
        const val ACTION_ABORT = "io.toio.android.update.presentation.presenter.service.ABORT"
        const val ACTION_SEND_PACKAGE = "io.toio.android.update.presentation.presenter.service.SEND_PACKAGE"
        const val ACTION_STOP_SERVICE = "io.toio.android.update.presentation.presenter.service.STOP_SERVICE"
        const val ACTION_PROGRESS = "io.toio.android.update.presentation.presenter.service.NOTIFICATION_PROGRESS"
        const val EXTRA_PROGRESS = "io.toio.android.update.presentation.presenter.service.EXTRA_PROGRESS"
        /**
         * Key for the device address string that onStartCommand passes to startUpdate. Unlike the
         * action names, it has no package prefix.
         */
        const val CARTRIDGE_DFU_INTENT_EXTRA = "CARTRIDGE_DFU_INTENT_EXTRA"
    }
}

/*
 * Sets up process-wide state once when the application starts. It builds the presenter provider
 * and the shared repository, then runs the app initializer. Next it registers the two notification
 * channels used for firmware update progress and results. Last, it installs a global RxJava error
 * handler. Both lateinit properties are assigned only in onCreate, so reading either one earlier
 * throws UninitializedPropertyAccessException.
 */
package io.toio.android.update

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins
import io.toio.android.update.presentation.presenter.update.cartridge.CartridgeUpdateFragment
import io.toio.android.update.presentation.presenter.update.cube.CubeUpdateFragment
import io.toio.android.update.presentation.presenter.update.targetlist.TargetListFragment
import logging.Logger
import repository.ToioRepository
import app.core.AppInitializer

open class ToioApplication : Application() {

    lateinit var creator: PresenterProvider

    companion object {
        /**
         * Lives in the companion, so code without an Application reference can reach it, but only
         * after onCreate has run.
         */
        lateinit var toioRepository: ToioRepository
    }

    override fun onCreate() {
        super.onCreate()
        creator = ToioPresenterProvider(applicationContext)
        toioRepository = ToioRepository(this)

        AppInitializer.INSTANCE.initialize(this)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val progressChannel = run {
            val name = getString(R.string.progress_channel_name)
            val description = getString(R.string.progress_channel_description)

            // Notifications must be posted with this exact channel id. Low importance makes them
            // show without sound.
            NotificationChannel("dfu", name, NotificationManager.IMPORTANCE_LOW)
                .apply {
                    setDescription(description)
                    // Public lockscreen visibility shows the full notification content on a locked
                    // screen.
                    lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                    setShowBadge(false)
                }
        }

        val resultChannel = run {
            val name = getString(R.string.result_channel_name)
            val description = getString(R.string.result_channel_description)

            NotificationChannel("dfu_result", name, NotificationManager.IMPORTANCE_LOW).apply {
                setDescription(description)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                setShowBadge(false)
            }
        }

        // Calling this on every start with the same ids does not create duplicate channels.
        notificationManager.createNotificationChannels(listOf(progressChannel, resultChannel))

        // UndeliverableException, such as an error raised after a subscriber disposed, is only
        // logged. Any other throwable is wrapped and rethrown from the handler.
        val errorHandler: (Throwable) -> Unit = { e ->
            if (e !is UndeliverableException) {
                throw RuntimeException(
                    "Unexpected Throwable in RxJavaPlugins error handler",
                    e
                )
            }
            Logger.log("UndeliverableException in RxJavaPlugins error handler: ${e.cause} ")
        }
        RxJavaPlugins.setErrorHandler(errorHandler)
    }

    /**
     * The dependencies handed to the target list, cartridge update and cube update fragments
     * through creator.
     */
    interface PresenterProvider {
        val targetListDependencies: TargetListFragment.TargetListDependencies
        val cartridgeUpdate: CartridgeUpdateFragment.UpdateHolder
        val cubeDfuListener: CubeUpdateFragment.ListenerHolder
        val cubeUpdateTarget: CubeUpdateFragment.UpdateTarget
    }
}

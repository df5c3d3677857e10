/*
 * Builds and posts the notifications shown while firmware updates and after it finishes. attach
 * must run first: from the device type it chooses the activity a tap opens, plus the title,
 * success and failure texts that every other method reads. Progress uses id 283 on the "dfu"
 * channel, so each progress post replaces the one before; results use the "dfu_result" channel.
 * getNotificationById builds result notifications for ids 300 and 400 without posting them, and
 * repostResults re-posts any of those still active under 310 and 410.
 */
package app.notification

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import device.DeviceTypeProvider
import firmware.FirmwareMapper
import io.toio.android.update.R
import io.toio.android.update.ToioApplication
import io.toio.android.update.domain.model.ToioType
import io.toio.android.update.presentation.presenter.update.cartridge.CartridgeUpdateActivity
import io.toio.android.update.presentation.presenter.update.cube.CubeUpdateActivity
import logging.Logger

class DfuNotifier : NotificationHost {
    /**
     * Both lateinit fields are set only by attach; any method that reads them before attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Context
    private lateinit var tapActionIntent: Intent
    /**
     * These texts stay empty until configureForType matches a device type, so an unmatched type
     * yields notifications with a blank title.
     */
    private var title = ""
    private var successMessage = ""
    private var failureMessage = ""

    fun attach(context: Context) {
        mContext = context
        // The type is read only here; calling attach again re-reads it and overwrites the intent
        // and texts.
        configureForType()
    }

    private fun configureForType() {
        when (DeviceTypeProvider().firmware.type) {
            ToioType.CORE_CUBE -> {
                tapActionIntent = Intent(mContext, CubeUpdateActivity::class.java)
                title = mContext.getString(R.string.notification_cube_title)
                successMessage = mContext.getString(R.string.notification_cube_success)
                failureMessage = mContext.getString(R.string.notification_cube_failure)
            }

            ToioType.CARTRIDGE -> {
                tapActionIntent = Intent(mContext, CartridgeUpdateActivity::class.java)
                // The cartridge title is formatted with the product name looked up from the
                // product_id_hash of the repository's current firmware info.
                title = mContext.getString(
                    R.string.notification_cartridge_title,
                    FirmwareMapper.INSTANCE.getProductName(
                        mContext,
                        ToioApplication.toioRepository.firmwareInfo.product_id_hash
                    )
                )
                successMessage = mContext.getString(R.string.notification_console_success)
                failureMessage = mContext.getString(R.string.notification_console_failure)
            }

            ToioType.CONSOLE -> {
                tapActionIntent = Intent(mContext, CartridgeUpdateActivity::class.java)
                title = mContext.getString(R.string.notification_console_title)
                successMessage = mContext.getString(R.string.notification_console_success)
                failureMessage = mContext.getString(R.string.notification_console_failure)
            }

            else -> {}
        }
    }

    override fun showIndeterminateProgress() {
        // Uses the same id 283 as showProgress, so the indeterminate notification and the
        // percentage one replace each other in place.
        NotificationManagerCompat.from(mContext)
            .notify(283, this.notification)
    }

    override fun repostResults(intent: Intent?) {
        // From Android S (API 31) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE
        // is set there; older versions get no flags.
        val flag =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) 0 else PendingIntent.FLAG_IMMUTABLE
        val contentIntent = PendingIntent.getActivity(mContext, 0, intent, flag)
        // Priority -1 is PRIORITY_LOW and visibility 1 is VISIBILITY_PUBLIC; this one builder is
        // reused for every matching id below.
        val builder = NotificationCompat.Builder(mContext, "dfu_result")
            .setPriority(-1)
            .setVisibility(1)
            .setAutoCancel(true)
            .setColor(-0x777778)
            .setContentTitle(title)
            .setContentIntent(contentIntent)
        val nm = mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Re-post a pending result notification (300 / 400) under its final id (310 / 410)
        for (sb in nm.activeNotifications) {
            Logger.log("active NotificationID: %s", sb.id)
            when (sb.id) {
                300 -> {
                    Logger.log("task removed when after update success")
                    builder.setContentText(successMessage)
                        .setStyle(
                            NotificationCompat.BigTextStyle()
                                .bigText(successMessage)
                        )
                        .setSmallIcon(R.mipmap.ic_stat_notify_success)
                    NotificationManagerCompat.from(mContext)
                        .notify(310, builder.build())
                }

                400 -> {
                    Logger.log("task removed when after update error")
                    builder.setContentText(failureMessage)
                        .setStyle(
                            NotificationCompat.BigTextStyle()
                                .bigText(failureMessage)
                        )
                        .setSmallIcon(R.mipmap.ic_stat_notify_failed)
                    NotificationManagerCompat.from(mContext)
                        .notify(410, builder.build())
                }
            }
        }
    }


    /**
     * Builds a result notification without posting it: 300 gets the success text and icon, 400 the
     * failure ones, and any other id only the shared title and tap intent.
     */
    override fun getNotificationById(id: Int): Notification {
        // setFlags replaces every flag on the shared intent instead of adding to them, so the same
        // pair is set again before each use.
        tapActionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        val flag =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) 0 else PendingIntent.FLAG_IMMUTABLE
        val contentIntent = PendingIntent.getActivity(
            mContext, 0, tapActionIntent, flag
        )
        val builder = NotificationCompat.Builder(mContext, "dfu_result")
            .setPriority(-1)
            .setVisibility(1)
            .setAutoCancel(true)
            .setColor(-0x777778)
            .setContentTitle(title)
            .setContentIntent(contentIntent)
        when (id) {
            300 -> {
                builder.setContentText(successMessage)
                    .setStyle(
                        NotificationCompat.BigTextStyle()
                            .bigText(successMessage)
                    )
                    .setSmallIcon(R.mipmap.ic_stat_notify_success)
            }

            400 -> {
                builder.setContentText(failureMessage)
                    .setStyle(
                        NotificationCompat.BigTextStyle()
                            .bigText(failureMessage)
                    )
                    .setSmallIcon(R.mipmap.ic_stat_notify_failed)
            }
        }
        return builder.build()
    }


    /**
     * Posts straight to 410, the same id repostResults uses for failures, so one replaces the
     * other; a tap opens the caller's intent instead of tapActionIntent.
     */
    override fun notifyFailure(intent: Intent?) {
        val flag =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) 0 else PendingIntent.FLAG_IMMUTABLE
        val contentIntent = PendingIntent.getActivity(mContext, 0, intent, flag)
        val builder = NotificationCompat.Builder(mContext, "dfu_result")
            .setSmallIcon(R.mipmap.ic_stat_notify_failed)
            .setPriority(-1)
            .setVisibility(1)
            .setAutoCancel(true)
            .setColor(-0x777778)
            .setContentTitle(title)
            .setContentIntent(contentIntent)
            .setContentText(failureMessage)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(failureMessage)
            )
        NotificationManagerCompat.from(mContext)
            .notify(410, builder.build())
    }

    /**
     * percent is drawn against a maximum of 100, so 42 fills 42% of the bar; ongoing with
     * auto-cancel off keeps it from being dismissed while the update runs.
     */
    override fun showProgress(percent: Int) {
        tapActionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        val flag =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) 0 else PendingIntent.FLAG_IMMUTABLE
        val contentIntent = PendingIntent.getActivity(mContext, 0, tapActionIntent, flag)
        val builder = NotificationCompat.Builder(mContext, "dfu")
            .setSmallIcon(R.drawable.toio_upload)
            .setContentIntent(contentIntent).setPriority(-1)
            .setVisibility(1)
            .setAutoCancel(false)
            .setOngoing(true)
            .setColor(-0x777778)
            .setContentTitle(title)
            .setProgress(100, percent, false)
        NotificationManagerCompat.from(mContext)
            .notify(283, builder.build())
    }

    /**
     * Builds, without posting, an indeterminate progress notification (max 0, progress 0,
     * indeterminate true) on the "dfu" channel with the first update icon.
     */
    override fun getNotification(): Notification {
            tapActionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            val flag =
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) 0 else PendingIntent.FLAG_IMMUTABLE
            val contentIntent = PendingIntent.getActivity(mContext, 0, tapActionIntent, flag)
            val builder = NotificationCompat.Builder(mContext, "dfu")
                .setSmallIcon(R.drawable.ic_update_00)
                .setContentTitle(title)
                .setPriority(-1)
                .setContentIntent(contentIntent)
                .setAutoCancel(false)
                .setVisibility(1)
                .setProgress(0, 0, true)
                .setColor(-0x777778)
            return builder.build()
    }
}

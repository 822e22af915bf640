/*
 * NotificationBuilder gathers a notification's fields and builds a platform Notification for its
 * channel. The icon and flags wait on a scratch Notification until build copies them over.
 * NotificationManagerHelper posts a built notification through the system NotificationManager.
 */
package compat

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context

class NotificationBuilder(private val context: Context, private val channelId: String) {
    @JvmField
    var priority = 0
    @JvmField
    var contentTitle: CharSequence? = null
    @JvmField
    var contentText: CharSequence? = null
    @JvmField
    var contentIntent: PendingIntent? = null
    @JvmField
    var color = 0
    // Holds the icon and flags until build.
    @JvmField
    val notification = Notification()

    fun setFlag(flag: Int, on: Boolean) {
        // Turning a flag on ORs its bits in, and turning it off ANDs with their inverse; all other
        // flags keep their state.
        notification.flags = if (on) notification.flags or flag else notification.flags and flag.inv()
    }

    @Suppress("DEPRECATION")
    fun build(): Notification {
        // The priority setter is deprecated on newer platforms, which is why the deprecation
        // warning is suppressed on this method.
        val built = Notification.Builder(context, channelId).setSmallIcon(notification.icon).setContentTitle(contentTitle)
            .setContentText(contentText).setContentIntent(contentIntent).setPriority(priority).setColor(color).build()
        // The stored flags are ORed onto what the builder produced, so flags the builder set
        // itself are kept.
        built.flags = built.flags or notification.flags
        return built
    }

    companion object {
        @JvmStatic
        fun limitLength(text: CharSequence?) = if (text != null && text.length > 5120) text.subSequence(0, 5120) else text
    }
}

class NotificationManagerHelper(private val context: Context) {
    /**
     * The !! throws if the system has no NotificationManager to return.
     */
    fun notify(id: Int, notification: Notification) =
        context.getSystemService(NotificationManager::class.java)!!.notify(id, notification)
}

/*
 * Notification settings: an icon, a title, text, whether the notification is ongoing, and an
 * optional color.
 */
package notifications

class NotificationOptions(
    @JvmField val icon: Icon,
    @JvmField val title: String,
    @JvmField val text: String,
    @JvmField val ongoing: Boolean,
    @JvmField val color: Int?
) {
    // A drawable resource by name and type, looked up in the app's package.
    class Icon(@JvmField val name: String, @JvmField val type: String)
}

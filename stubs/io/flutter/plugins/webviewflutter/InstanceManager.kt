// Stand-in for the webview plugin's instance manager: a drops instances that were garbage collected.
package io.flutter.plugins.webviewflutter

import java.lang.ref.WeakReference

class InstanceManager {
    @JvmField val weakInstances = HashMap<Long, WeakReference<Any>>()
    @JvmField val finalizedIds = ArrayList<Long>()

    companion object {
        @JvmStatic
        fun a(manager: InstanceManager) {
            val iterator = manager.weakInstances.entries.iterator()
            for ((id, reference) in iterator) {
                if (reference.get() == null) {
                    iterator.remove()
                    manager.finalizedIds.add(id)
                }
            }
        }
    }
}

/*
 * Holds a view's path and a renderer whose frame is rebuilt from its host's registry.
 */
package pipeline

import java.util.TreeMap

class ViewState(@JvmField val renderer: Renderer) {
    @JvmField var path: String? = null

    // Renders the host's registry items in index order.
    class Renderer(@JvmField val host: PluginHost) {
        @JvmField var dirty = false
        @JvmField var frame: List<Any> = emptyList()

        fun update() {
            // The TreeMap copy orders values by ascending key, so keys 2 and 0 yield the value at
            // 0 first; dirty is cleared only after the frame is replaced.
            frame = TreeMap(host.registry.items).values.toList()
            dirty = false
        }
    }
}

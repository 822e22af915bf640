/*
 * Gives a host a bridge with mutable state and a registry of items keyed by integer.
 */
package pipeline

class PluginHost(@JvmField val bridge: Bridge) {
    @JvmField val registry = Registry()

    class Bridge(@JvmField var state: Any?)

    class Registry {
        @JvmField val items = HashMap<Int, Any>()
    }
}

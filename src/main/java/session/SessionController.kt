/*
 * Holds a configurator callback and a mutable closed flag.
 */
package session

import config.SessionConfig

class SessionController(@JvmField val configurator: Configurator) {
    @JvmField var closed = false

    fun interface Configurator {
        fun configure(config: SessionConfig)
    }
}

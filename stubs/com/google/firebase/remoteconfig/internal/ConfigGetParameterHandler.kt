// Stand-in for Firebase remote config's parameter handler: a hands a key's value to a listener.
package com.google.firebase.remoteconfig.internal

import listeners.ParameterListener

class ConfigGetParameterHandler {
    companion object {
        @JvmStatic
        fun a(listener: ParameterListener, key: String, container: ConfigContainer) =
            listener.onParameter(key, container.configs[key])
    }
}

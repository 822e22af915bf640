// Stand-in for the error-reporting SDK's hint: its type and the replay recording attached (f).
package io.sentry

class Hint(@JvmField val type: Any?) {
    @JvmField var f: Any? = null
}

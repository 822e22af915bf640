// Stand-in for AndroidX fragment's minified animation info: c.a is the operation whose special effect it is.
package androidx.fragment.app

class f_2(@JvmField val c: Info) {
    class Info(@JvmField val a: Operation)

    // Completes once every special effect it waits for has ended.
    class Operation {
        @JvmField val effects = HashSet<Any>()
        @JvmField var completed = false

        fun c(effect: Any) {
            if (effects.remove(effect) && effects.isEmpty()) completed = true
        }
    }
}

// Stand-in for the cloud-messaging client (minified W3): messenger, reply continuation, executor.
package W3

import E4.b_2
import E4.k_2
import android.os.Bundle
import java.util.concurrent.Executor

// Sends bundles to the messaging service; each send answers a task with the service's reply.
class c_2 {
    @JvmField val sent = ArrayList<Bundle?>()
    @JvmField val replies = ArrayList<k_2>()

    fun a(bundle: Bundle?): k_2 {
        sent.add(bundle)
        return k_2(true, Bundle(bundle ?: Bundle())).also { replies.add(it) }
    }
}

object e_2 {
    // Passes the reply on as the next task's result.
    @JvmField val X = b_2 { task -> task.getResult() }
}

object i_2 {
    // Runs each command on the calling thread.
    @JvmField val A = Executor { it.run() }
}

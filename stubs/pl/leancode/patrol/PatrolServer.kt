// Stand-in for the test automation server: a stops it.
package pl.leancode.patrol

class PatrolServer {
    @JvmField var running = false

    companion object {
        @JvmStatic
        fun a(server: PatrolServer) {
            server.running = false
        }
    }
}

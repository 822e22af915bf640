// Stand-in for the error-reporting SDK's hub: keeps each captured replay with its hint.
package io.sentry

class Hub {
    @JvmField val replays = ArrayList<Pair<ReplayEvent, Hint>>()

    fun a0(event: ReplayEvent, hint: Hint) {
        replays.add(event to hint)
    }
}

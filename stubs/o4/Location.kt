// Stand-in for the fused location client (minified o4): keeps the update requests it is given.
package o4

import D1.c_2
import E4.l
import com.google.android.gms.location.LocationRequest

class v_2 {
    @JvmField val requests = LinkedHashMap<c_2?, Pair<LocationRequest?, l?>>()

    fun F(key: c_2?, request: LocationRequest?, listener: l?) {
        requests[key] = Pair(request, listener)
    }
}

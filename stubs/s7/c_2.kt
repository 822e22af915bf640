// Stand-in for the map SDK's data-loaded context (minified c_2): keeps its data-source observers.
package s7

import com.mapbox.common.Cancelable
import com.mapbox.maps.mapbox_maps.b_2

class c_2 {
    @JvmField val observers = ArrayList<b_2>()

    fun observeDataSource(observer: b_2): Cancelable {
        observers.add(observer)
        return Cancelable { observers.remove(observer) }
    }
}

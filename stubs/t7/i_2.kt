// Stand-in for the map SDK's data-loaded task interface (minified i_2).
package t7

import com.mapbox.common.Cancelable
import q7.a_2
import s7.c_2

interface i_2 {
    fun run(dataLoadedContext: c_2, event: a_2?): Cancelable
}

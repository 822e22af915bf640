// Stand-in for the minified helper a_2 that builds a format and gives it to a track.
package com.mapbox.maps.mapbox_maps.pigeons

import E1.I_2
import Z0.q_2
import Z0.r_2

object a_2 {
    @JvmStatic
    fun B(builder: q_2, track: I_2) {
        track.format = r_2(builder)
    }
}

// Stand-in for the map plugin's data-source observer (minified b_2) for one event.
package com.mapbox.maps.mapbox_maps

import q7.c_2

class b_2(owner: Any?, @JvmField val event: c_2?, kind: Int)

// Stand-in for the map plugin's data-source observer (minified b_2): ties an owner and an event to a kind.
package com.mapbox.maps.mapbox_maps

import q7.c_2

class b_2(@JvmField val owner: Any?, @JvmField val event: c_2?, @JvmField val kind: Int)

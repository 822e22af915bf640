// Stand-in for the map gestures manager (minified f_2): holds the gesture detectors.
package W

import y6.c_2
import y6.i_2

class f_2 {
    @JvmField val e = i_2()
    @JvmField val h = c_2()
}

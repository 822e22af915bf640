// Stand-in for the media player's manifest parser interface (minified t_2).
package A1

import android.net.Uri
import e1.j_2
import java.io.IOException

fun interface t_2 {
    @Throws(IOException::class)
    fun o(uri: Uri, input: j_2): Any?
}

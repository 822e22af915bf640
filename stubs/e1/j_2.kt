// Stand-in for the media player's data-source input stream (minified j_2).
package e1

import java.io.FilterInputStream
import java.io.InputStream

class j_2(input: InputStream) : FilterInputStream(input)

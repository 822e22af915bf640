/*
 * Marker interfaces for extractors and their output, plus a bit reader over a byte array.
 */
package extractor

interface Extractor

interface ExtractorOutput

class ParsableBitArray(@JvmField val data: ByteArray, limit: Int) {
    private var position = 0

    fun setPosition(position: Int) {
        this.position = position
    }

    fun skipBits(count: Int) {
        position += count
    }

    // Reads count bits, most significant first.
    fun readBits(count: Int): Int {
        var value = 0
        repeat(count) {
            // Bit position 0 is the top bit of byte 0. Position 10, for example, reads byte 1
            // shifted right by 5, then masks to one bit. readBits(0) returns 0.
            value = (value shl 1) or ((data[position shr 3].toInt() shr (7 - (position and 7))) and 1)
            position++
        }
        return value
    }
}

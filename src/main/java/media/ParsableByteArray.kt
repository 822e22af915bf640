package media

/**
 * Reads a byte array front to back with one cursor. There are no checks beyond the array's own
 * bounds.
 */
class ParsableByteArray(private val data: ByteArray) {
    private var position = 0

    /**
     * Masking with 0xFF turns the signed byte -1 into 255.
     */
    fun readUnsignedByte() = data[position++].toInt() and 0xFF

    fun skipBytes(count: Int) {
        position += count
    }

    /**
     * Turns negative once skipBytes has moved the cursor past the end.
     */
    fun bytesLeft() = data.size - position

    fun readBytes(offset: Int, length: Int, buffer: ByteArray) {
        System.arraycopy(data, position, buffer, offset, length)
        position += length
    }
}

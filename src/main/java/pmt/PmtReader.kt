/*
 * Parses program map table sections into a map from elementary PID to stream type. After each
 * section is read, it lowers the extractor's count of pending program map tables by one. Each
 * entry's descriptors are skipped, so only the type and PID are kept.
 */
package pmt

import android.util.SparseIntArray
import extractor.ExtractorOutput
import media.ParsableByteArray
import media.TimestampAdjuster
import ts.SectionReader
import ts.TrackIdGenerator
import ts.TsExtractor

// Reads a program map table section: the stream type of each elementary PID.
class PmtReader(private val extractor: TsExtractor, pid: Int) : SectionReader {
    @JvmField
    val streamTypes = SparseIntArray()

    override fun parsePacket(data: ParsableByteArray) {
        // Only table id 2 is a program map section; any other section is ignored and leaves the
        // pending count untouched.
        if (data.readUnsignedByte() != 2) {
            return
        }
        // Section length, program number, version, section numbers and PCR PID.
        data.skipBytes(9)
        // Skips the program info descriptors, using the length from readLength.
        data.skipBytes(readLength(data))
        // An entry needs at least 5 bytes, so the section's trailing 4-byte CRC is never read as
        // an entry.
        while (data.bytesLeft() >= 5) {
            val streamType = data.readUnsignedByte()
            // PID from 13 bits: bytes 0xE1 0x00 give 0x100, which is 256.
            val elementaryPid = ((data.readUnsignedByte() and 0x1F) shl 8) or data.readUnsignedByte()
            data.skipBytes(readLength(data))
            streamTypes.put(elementaryPid, streamType)
        }
        extractor.remainingPmtCount--
    }

    /**
     * A 12-bit length from the low nibble and the next byte: 0xF0 0x06 gives 6.
     */
    private fun readLength(data: ParsableByteArray) = ((data.readUnsignedByte() and 0x0F) shl 8) or data.readUnsignedByte()

    override fun onCallback(timestampAdjuster: TimestampAdjuster, output: ExtractorOutput, idGenerator: TrackIdGenerator) {
    }
}

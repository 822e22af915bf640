/*
 * Defines section readers and the extractor's table of them, keyed by PID. A wrapper forwards each
 * consumed section to its reader's parsePacket. The extractor starts with a reader at PID 0. It
 * also keeps a count of pending program map tables, which PmtReader lowers.
 */
package ts

import android.util.SparseArray
import app.handlers.TaskHandler
import extractor.ExtractorOutput
import media.ParsableByteArray
import media.TimestampAdjuster

interface SectionReader {
    fun parsePacket(data: ParsableByteArray)
    fun onCallback(timestampAdjuster: TimestampAdjuster, output: ExtractorOutput, idGenerator: TrackIdGenerator)
}

class SectionReaderWrapper(private val reader: SectionReader) {
    fun consume(section: ParsableByteArray) = reader.parsePacket(section)
}

class TrackIdGenerator

// Section readers by PID; PID 0 carries the program association table.
class TsExtractor(@JvmField val mode: Int) {
    @JvmField
    val readers = SparseArray<SectionReaderWrapper>()
    @JvmField
    var remainingPmtCount = 0

    init {
        readers.put(0, SectionReaderWrapper(TaskHandler(this)))
    }
}

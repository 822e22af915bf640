/*
 * Runs three short scenarios in one Robolectric test and prints what each one leaves behind. A
 * transport-stream extractor is fed one section, AppAdapter writes into a StringWriter, and a
 * dispatcher hands an event to a scheduler that fills an in-memory EventStore.
 */
import app.dispatch.RunnableDispatcher
import app.support.AppAdapter
import backendimpl.DecoratingBackend
import media.ParsableByteArray
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import persistence.EventStore
import scheduling.DefaultScheduler
import transport.TransportContext
import transport.TransportEvent
import ts.TsExtractor
import java.io.StringWriter

/** One short use of the library as the rest of the app calls it. */
@RunWith(RobolectricTestRunner::class)
class LibraryExample {
    @Test
    fun run() {
        // A PAT section with programs 1 and 2 on PIDs 0x100 and 0x101: TaskHandler maps a PMT reader to each.
        val extractor = TsExtractor(0)
        val pat = byteArrayOf(0, -80, 0, 1, 0, 0, 0, 0, 0, 0, -32, 16, 0, 1, -31, 0, 0, 2, -31, 1)
        // Only the reader registered under key 0 is fed. The readers and remainingPmtCount printed
        // next show what consuming that one section registered.
        extractor.readers.get(0).consume(ParsableByteArray(pat))
        // Each key is printed in base 16 with a 0x prefix, so key 256 prints as 0x100.
        val pids = (0 until extractor.readers.size()).map { "0x" + extractor.readers.keyAt(it).toString(16) }
        println("PAT: PMT readers on $pids, ${extractor.remainingPmtCount} PMTs to come")

        // AppAdapter as a JSON writer.
        val out = StringWriter()
        AppAdapter(5, out).k().n("name").c("say \"hi\"").n("count").a(3).n("ratio").b(0.25).f()
        println("JSON: $out")

        // RunnableDispatcher case 3 schedules an event on a registered transport backend.
        val store = EventStore()
        // Backends are keyed by name. The key "cct" must equal the name in the TransportContext
        // below for that backend to be found, and the store collects whatever gets persisted.
        val scheduler = DefaultScheduler(mapOf("cct" to DecoratingBackend(mapOf("sdk" to "1.0"))), store)
        RunnableDispatcher(scheduler, TransportContext("cct"), TransportEvent("app_open", mapOf("screen" to "home")), 3).run()
        // events is keyed by TransportContext, so the print shows one event list per context.
        println("Store: ${store.events}")
    }
}

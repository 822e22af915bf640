/*
 * Keeps one work manager for the whole process, holding an in-memory spec store reached through
 * database.workSpecStore(). The constraint trackers are built from the application context.
 */
package workimpl

import android.content.Context
import java.util.concurrent.ConcurrentHashMap
import workdata.ConstraintTrackers

// The work manager: its database of work specs and the device's constraint trackers.
class WorkManagerHandle private constructor(context: Context) {
    @JvmField val database = WorkSpecDatabase()
    @JvmField val trackers = ConstraintTrackers(context)

    companion object {
        private var instance: WorkManagerHandle? = null

        // A synchronized lazy singleton: the first caller's application context is kept, later
        // contexts are ignored, and no activity is held.
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context) = instance ?: WorkManagerHandle(context.applicationContext).also { instance = it }
    }
}

// Work specs kept in memory by id.
class WorkSpecDatabase {
    private val workSpecs = WorkSpecStore()

    fun workSpecStore() = workSpecs
}

class WorkSpecStore {
    /**
     * Concurrent map: inserting an existing id replaces its spec, and an unknown id finds null.
     */
    private val specs = ConcurrentHashMap<String, WorkSpec>()

    fun insert(spec: WorkSpec) {
        specs[spec.id] = spec
    }

    fun findWorkSpec(id: String) = specs[id]
}

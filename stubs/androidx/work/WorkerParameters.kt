// Stand-in for WorkManager's worker parameters.
package androidx.work

import java.util.UUID
import java.util.concurrent.Executor

class WorkerParameters(
    @JvmField val id: UUID,
    @JvmField val inputData: Data,
    @JvmField val backgroundExecutor: Executor,
    @JvmField val workerFactory: WorkerFactory,
)

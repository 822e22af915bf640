// Stand-in for WorkManager's worker that runs its delegate worker (Y) once the delegate's constraints are met.
package androidx.work.impl.workers

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import app.tasks.DispatchRunnable

class ConstraintTrackingWorker(context: Context, params: WorkerParameters) : ListenableWorker(context, params) {
    @JvmField val X = SettableFuture<Any?>()
    @JvmField var Y: ListenableWorker? = null
    @JvmField val s = Any()
    // A: the constraints became unmet; guarded by s.
    @JvmField var A = false

    override fun startWork(): SettableFuture<Any?> {
        backgroundExecutor.execute(DispatchRunnable(this, 12))
        return X
    }
}

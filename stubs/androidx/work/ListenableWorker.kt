// Stand-in for WorkManager's worker base class: context, parameters (f) and what they carry.
package androidx.work

import android.content.Context
import androidx.work.impl.utils.futures.SettableFuture

abstract class ListenableWorker(@JvmField val applicationContext: Context, @JvmField val f: WorkerParameters) {
    @JvmField val id = f.id
    @JvmField val inputData = f.inputData
    @JvmField val backgroundExecutor = f.backgroundExecutor
    @JvmField val workerFactory = f.workerFactory

    abstract fun startWork(): SettableFuture<Any?>
}

// Stand-in for WorkManager's worker factory: builds a worker by class name, or null when it cannot.
package androidx.work

import android.content.Context

class WorkerFactory {
    fun a(context: Context, className: String, params: WorkerParameters): ListenableWorker? = try {
        Class.forName(className).getConstructor(Context::class.java, WorkerParameters::class.java)
            .newInstance(context, params) as ListenableWorker
    } catch (e: ReflectiveOperationException) {
        null
    }
}

// Stand-in for the push SDK's application service: a runs a task for the service.
package com.onesignal.core.internal.application.impl

class ApplicationService {
    companion object {
        @JvmStatic
        fun a(service: ApplicationService, task: Runnable, callback: ApplicationService) = task.run()
    }
}

/*
 * Forwards a surface-prepared notification to a camera capture session's state callback.
 */
package app.dispatch

import android.hardware.camera2.CameraCaptureSession
import android.view.Surface

object SurfaceCallbacks {
    @JvmStatic
    fun onSurfacePrepared(callback: CameraCaptureSession.StateCallback, session: CameraCaptureSession, surface: Surface) =
        callback.onSurfacePrepared(session, surface)
}

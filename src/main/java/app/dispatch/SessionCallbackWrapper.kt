/*
 * Carries a camera capture session state callback so that it can be handed around as a single
 * value.
 */
package app.dispatch

import android.hardware.camera2.CameraCaptureSession

class SessionCallbackWrapper(@JvmField val callback: CameraCaptureSession.StateCallback)

/*
 * DetectorEngine runs its detector function on a frame and wraps the result first in Value, then
 * in Detection; unwrap returns the raw result.
 */
package detector

import image.FrameInput

class DetectorTask(@JvmField val engine: DetectorEngine)

// Runs the detector on a frame and wraps what it found.
class DetectorEngine(private val detector: (FrameInput) -> Any?) {
    fun run(frame: FrameInput, keepFrame: Boolean) = Detection(Detection.Value(detector(frame)))
}

class Detection(@JvmField val value: Value) {
    class Value(private val result: Any?) {
        fun unwrap() = result
    }
}

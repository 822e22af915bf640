// Stand-in for the error-reporting SDK's minified replay recorder config.
package io.sentry.android.replay

class v_2(
    @JvmField val recordingWidth: Int,
    @JvmField val recordingHeight: Int,
    @JvmField val scaleFactorX: Float,
    @JvmField val scaleFactorY: Float,
    @JvmField val frameRate: Int,
    @JvmField val bitRate: Int
)

// Stand-in for the error-reporting SDK's recorder config: width, height, scale x and y, frame rate, bit rate.
package io.sentry.android.replay

class v_2(@JvmField val a: Int, @JvmField val b: Int, @JvmField val c: Float, @JvmField val d: Float, @JvmField val e: Int, @JvmField val f: Int)

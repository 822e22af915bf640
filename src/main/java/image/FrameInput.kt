/*
 * Wraps a frame's raw pixel bytes; the array is held, not copied.
 */
package image

class FrameInput(@JvmField val pixels: ByteArray)

/*
 * Holds a window index and an optional media period id.
 */
package events

import source.MediaPeriodId

class EventDispatcher(@JvmField val windowIndex: Int, @JvmField val periodId: MediaPeriodId?)

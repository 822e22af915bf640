/*
 * Identifies a period by uid; as a data class, ids with equal uids are equal.
 */
package source

data class MediaPeriodId(@JvmField val periodUid: Any)

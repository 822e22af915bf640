/*
 * A period identified by its uid; as a data class, its equality and hash follow the uid.
 */
package media

data class Period(@JvmField val uid: Any)

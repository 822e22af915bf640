/*
 * Identifies a work spec and records whether it needs a network.
 */
package workimpl

class WorkSpec(@JvmField val id: String, @JvmField val requiresNetwork: Boolean)

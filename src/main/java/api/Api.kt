/*
 * Declares an empty listener holder type and a remote call that requests activity updates with two
 * untyped arguments.
 */
package api

class ListenerHolder

interface RemoteCall {
    fun requestActivityUpdates(client: Any?, completion: Any?)
}

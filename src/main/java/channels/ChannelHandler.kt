/*
 * Holds one mutable busy flag, which callers set while a method-channel call is being served.
 */
package channels

// A method-channel handler that serves one call at a time.
class ChannelHandler {
    @JvmField var busy = false
}

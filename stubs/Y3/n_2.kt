// Stand-in for the play-services remote call interface (minified n_2).
package Y3

interface n_2 {
    fun m0(client: Any?, callback: Any?)
}

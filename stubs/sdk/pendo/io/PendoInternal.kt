// Stand-in for the analytics SDK's internals: f applies the setup options.
package sdk.pendo.io

object PendoInternal {
    @JvmField var options: Pendo.DalnolioOptions? = null

    @JvmStatic
    fun f(options: Pendo.DalnolioOptions) {
        this.options = options
    }
}

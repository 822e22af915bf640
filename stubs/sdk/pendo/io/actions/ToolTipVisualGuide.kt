// Stand-in for the analytics SDK's tooltip guide: f dismisses it.
package sdk.pendo.io.actions

class ToolTipVisualGuide {
    @JvmField var shown = true

    companion object {
        @JvmStatic
        fun f(guide: ToolTipVisualGuide) {
            guide.shown = false
        }
    }
}

// Stand-in for the camera plugin's image reader state (minified a0_2): lock, image slots, images taken.
package G

class a0_2(maxImages: Int) {
    @JvmField val f = Any()
    @JvmField val X = ImageSlots(maxImages)
    @JvmField var s = 0
}

class ImageSlots(private val maxImages: Int) {
    fun F(): Int = maxImages
}

// Stand-in for the Kotlin runtime's class reference (minified d_2).
package Ma

class d_2(private val jClass: Class<*>) {
    fun h(): String? = jClass.name
}

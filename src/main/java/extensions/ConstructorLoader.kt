/*
 * Loads a class by name and returns its public constructor with the given parameter types.
 */
package extensions

import extractor.Extractor
import java.lang.reflect.Constructor

class ConstructorLoader(private val className: String, private vararg val parameterTypes: Class<*>) {
    fun loadConstructor(): Constructor<*> =
        Class.forName(className).asSubclass(Extractor::class.java).getConstructor(*parameterTypes)
}

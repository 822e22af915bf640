/*
 * A single operation returning an untyped result; as a fun interface it can be written as a Kotlin
 * lambda.
 */
package lifecycle

fun interface PendingOperation {
    fun execute(): Any?
}

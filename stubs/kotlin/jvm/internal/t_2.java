// Stand-in for the Kotlin runtime's lambda base class (minified t_2).
package kotlin.jvm.internal;

public abstract class t_2 {
}

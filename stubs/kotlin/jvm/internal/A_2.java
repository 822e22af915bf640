// Stand-in for the Kotlin runtime's minified object reference holder (A_2): one mutable element.
package kotlin.jvm.internal;

public final class A_2 {
    public Object element;
}

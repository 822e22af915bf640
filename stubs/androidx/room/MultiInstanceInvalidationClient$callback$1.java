// Stand-in for the database library's invalidation callback class: l is its shared lock.
package androidx.room;

public class MultiInstanceInvalidationClient$callback$1 {
    public static final Object l = new Object();
}

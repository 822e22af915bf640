// Stand-in for the work library's database: thread check and queries with bound values.
package androidx.work.impl

import android.database.Cursor
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteDatabase
import android.os.CancellationSignal
import android.os.Looper
import v2.o_2

abstract class WorkDatabase(@JvmField protected val database: SQLiteDatabase) {
    fun b() {
        // Unlike Room, which skips this check when main-thread queries are allowed, this stub
        // always throws on the main thread.
        check(Looper.myLooper() != Looper.getMainLooper()) { "Cannot access database on the main thread." }
    }

    /**
     * Unlike Room's query(query, signal), which first asserts it is off the main thread, this does
     * not call b(), so it also runs on the main thread.
     */
    fun m(query: o_2, signal: CancellationSignal?): Cursor = database.rawQueryWithFactory(
        { _, driver, table, sqliteQuery ->
            query.arguments.forEachIndexed { index, value ->
                if (value == null) sqliteQuery.bindNull(index + 1) else sqliteQuery.bindString(index + 1, value)
            }
            SQLiteCursor(driver, table, sqliteQuery)
        },
        query.sql, null, "", signal
    )
}

// Stand-in for the work library's generated database: opens the work database with its worktag table.
package androidx.work.impl

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class WorkDatabase_Impl(context: Context) : WorkDatabase(open(context)) {
    private companion object {
        fun open(context: Context) = object : SQLiteOpenHelper(context, "androidx.work.workdb", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                // Only worktag is created; the library's database has several tables and
                // migrations.
                db.execSQL("CREATE TABLE worktag (tag TEXT NOT NULL, work_spec_id TEXT NOT NULL, PRIMARY KEY(tag, work_spec_id))")
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }.writableDatabase
    }
}

package unnamed

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The stats database ("reclaim_stats.db", opened once through AndroidHelper.RECLAIM_STATS.
 * getReclaimDatabase). compressed_assets holds one row per compressed photo, keyed by the
 * original URI, so recording the same photo again (CONFLICT_REPLACE) replaces its row.
 * CompressWorker reads original_uri/new_uri to skip them; getStats sums bytes_before - bytes_after
 * and reads the newest compressed_at.
 */
class ReclaimStatsOpenHelper(
    context: Context,
    name: String?,
    factory: SQLiteDatabase.CursorFactory?,
    version: Int,
) : SQLiteOpenHelper(context, name, factory, version) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS compressed_assets (" +
                "original_uri TEXT PRIMARY KEY NOT NULL, " +
                "new_uri TEXT, " +
                "relative_path TEXT, " +
                "original_mime TEXT, " +
                "bytes_before INTEGER NOT NULL, " +
                "bytes_after INTEGER NOT NULL, " +
                "compressed_at INTEGER NOT NULL)"
        )
        db.execSQL("CREATE INDEX IF NOT EXISTS compressed_assets_new_uri ON compressed_assets(new_uri)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Version 1 is the only schema so far.
    }
}

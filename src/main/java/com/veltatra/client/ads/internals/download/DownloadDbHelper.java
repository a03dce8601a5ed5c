/*
 * Creates and opens the SQLite database that holds one records table of per-download tracking
 * rows, at schema version 1.
 */
package com.veltatra.client.ads.internals.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDbHelper extends SQLiteOpenHelper {
    public DownloadDbHelper(Context context) {
        super(context, "appdownload.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE records(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "download_id INTEGER,"
                + "init_state INTEGER,init_time INTEGER,"
                + "pre_state INTEGER,pre_time INTEGER,"
                + "current_state INTEGER,current_time INTEGER,"
                + "video_key TEXT,act_url TEXT,"
                + "install_url TEXT,download_complete TEXT,"
                + "install_begin TEXT,uninstall_url TEXT,"
                + "pkg TEXT,apkName TEXT,"
                + "download_url TEXT"
                + ");";

        // The index statements are appended to the same string and run by the loop below.
        sql += "CREATE INDEX index_download_id ON records(download_id);"
                + "CREATE INDEX index_pkg ON records(pkg);";

        // execSQL runs a single statement, so the combined string is split on ';'; Java's split
        // drops the trailing empty piece left by the final ';'.
        for (String statement : sql.split(";")) {
            db.execSQL(statement);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}

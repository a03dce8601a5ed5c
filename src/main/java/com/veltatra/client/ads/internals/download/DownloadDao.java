/*
 * Stores download records in an SQLite table named records, opened through a DownloadDbHelper
 * built for each DAO instance. insert writes a row whose init and current fields match, and
 * updateState shifts current into previous before writing the new state. The find methods all go
 * through findWhere, which turns the arguments into strings, orders rows by id and maps each row
 * back with readRecord. Each database access first calls open, which serialises
 * getWritableDatabase across all instances.
 */
package com.veltatra.client.ads.internals.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltatra.client.ads.internals.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes download records in the table made by DownloadDbHelper
 */
public class DownloadDao {
    private static final String TABLE = "records";

    private DownloadDbHelper dbHelper;

    public DownloadDao(Context context) {
        dbHelper = new DownloadDbHelper(context);
    }

    /**
     * Inserts the record with its init and current state/time set to now
     *
     * @return the new row id
     */
    public long insert(DownloadRecord record) {
        // One timestamp serves both init_time and current_time, so a fresh row shows no time
        // passed between them.
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("download_id", record.downloadId);
        values.put("init_state", record.initState);
        values.put("init_time", now);
        // pre_state and pre_time are not written here; only updateState fills them.
        values.put("current_state", record.initState);
        values.put("current_time", now);
        values.put("video_key", record.videoKey);
        values.put("act_url", record.actUrl);
        values.put("install_url", record.installUrl);
        values.put("download_complete", record.downloadCompleteUrl);
        values.put("install_begin", record.installBeginUrl);
        values.put("uninstall_url", record.uninstallUrl);
        values.put("pkg", record.pkg);
        values.put("apkName", record.apkName);
        values.put("download_url", record.downloadUrl);
        SQLiteDatabase db = open();
        // SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be inserted.
        return db.insert(TABLE, null, values);
    }

    /**
     * The current state and time become the previous ones, then the new state is current
     */
    public void updateState(long id, long state) {
        // SQL evaluates every SET expression against the row's old values, so pre_state receives
        // the state being replaced. For example, state 1 at t1 updated to 2 at t2 leaves pre 1/t1
        // and current 2/t2.
        SQLiteDatabase db = open();
        // records.current_time names the column; a bare current_time read is SQLite's CURRENT_TIME
        db.execSQL("UPDATE records SET pre_state=current_state,pre_time=records.current_time,current_state=?,current_time=? WHERE id=?",
                new Object[]{state, System.currentTimeMillis(), id});
    }

    public List<DownloadRecord> findByPkg(String pkg) {
        return findWhere("pkg=?", new Object[]{pkg});
    }

    public List<DownloadRecord> findByUrl(String url) {
        return findWhere("download_url=?", new Object[]{url});
    }

    public List<DownloadRecord> findByVideoKey(String videoKey) {
        return findWhere("video_key=?", new Object[]{videoKey});
    }

    /**
     * @return the first record with this download id, or null
     */
    public DownloadRecord findByDownloadId(long downloadId) {
        // Rows come ordered by id, so with several matches the earliest inserted one is returned.
        List<DownloadRecord> records = findWhere("download_id=?", new Object[]{downloadId});
        if (records.size() > 0) {
            return records.get(0);
        }
        return null;
    }

    /**
     * @param where condition with ? placeholders
     * @param args  the values for the placeholders
     */
    public List<DownloadRecord> findWhere(String where, Object[] args) {
        // Every argument becomes a string through String.valueOf, so a long such as 42 is bound as
        // "42". An empty array queries with no bound arguments.
        String[] selectionArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            selectionArgs[i] = String.valueOf(args[i]);
        }
        List<DownloadRecord> records = new ArrayList<>();
        SQLiteDatabase db = open();
        // A null column list selects every column, and the finally block closes the cursor even if
        // reading a row throws.
        Cursor cursor = db.query(TABLE, null, where, selectionArgs, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                records.add(readRecord(cursor));
            }
        } finally {
            CursorUtils.close(cursor);
        }
        return records;
    }

    public void deleteById(long id) {
        SQLiteDatabase db = open();
        db.delete(TABLE, "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Each DownloadDao has its own helper; opening is serialised so that two threads do not both
     * find version 0 and create the table
     */
    private SQLiteDatabase open() {
        synchronized (DownloadDao.class) {
            return dbHelper.getWritableDatabase();
        }
    }

    private DownloadRecord readRecord(Cursor cursor) {
        DownloadRecord record = new DownloadRecord();
        record.id = cursor.getLong(cursor.getColumnIndex("id"));
        int downloadIdIndex = cursor.getColumnIndex("download_id");
        // download_id is checked with isNull, so a row without one gives a null downloadId rather
        // than a number.
        record.downloadId = cursor.isNull(downloadIdIndex) ? null : cursor.getLong(downloadIdIndex);
        record.initState = cursor.getLong(cursor.getColumnIndex("init_state"));
        record.initTime = cursor.getLong(cursor.getColumnIndex("init_time"));
        record.preState = cursor.getLong(cursor.getColumnIndex("pre_state"));
        record.preTime = cursor.getLong(cursor.getColumnIndex("pre_time"));
        record.currentState = cursor.getLong(cursor.getColumnIndex("current_state"));
        record.currentTime = cursor.getLong(cursor.getColumnIndex("current_time"));
        record.videoKey = cursor.getString(cursor.getColumnIndex("video_key"));
        record.actUrl = cursor.getString(cursor.getColumnIndex("act_url"));
        record.installUrl = cursor.getString(cursor.getColumnIndex("install_url"));
        record.downloadCompleteUrl = cursor.getString(cursor.getColumnIndex("download_complete"));
        record.installBeginUrl = cursor.getString(cursor.getColumnIndex("install_begin"));
        record.uninstallUrl = cursor.getString(cursor.getColumnIndex("uninstall_url"));
        record.pkg = cursor.getString(cursor.getColumnIndex("pkg"));
        record.apkName = cursor.getString(cursor.getColumnIndex("apkName"));
        record.downloadUrl = cursor.getString(cursor.getColumnIndex("download_url"));
        // Filled from pkg so callers reading either field see the same package.
        record.packageName = record.pkg;
        return record;
    }
}

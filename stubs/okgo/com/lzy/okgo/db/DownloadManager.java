/*
 * Stand-in for com.lzy.okgo.db.DownloadManager (OkGo 3, not served): the table of download
 * records, one row per task tag, in its own SQLite file "okgo.db". Records left waiting or
 * loading by an earlier process come back paused when the table is first opened.
 */
package com.lzy.okgo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lzy.okgo.model.Progress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager {

    private static final String TABLE = "download";
    private static DownloadManager instance;

    private final Context app;
    private final SQLiteOpenHelper helper;

    /** One table per process: a new application object means a new process. */
    public static synchronized DownloadManager getInstance() {
        Context app = currentApplication();
        // Rebuilt whenever ActivityThread reports another application object, so each process
        // opens its own table, unlike OkGo 3, whose DownloadManager is one fixed singleton that
        // takes its context from OkGo's init.
        if (instance == null || instance.app != app) {
            instance = new DownloadManager(app);
        }
        return instance;
    }

    private DownloadManager(Context context) {
        app = context;
        helper = new SQLiteOpenHelper(context, "okgo.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Only the download table is made here, whereas in OkGo 3 the okgo.db file also
                // holds the cache, cookie and upload tables.
                db.execSQL("CREATE TABLE " + TABLE + " (tag TEXT PRIMARY KEY, url TEXT, folder TEXT, filePath TEXT,"
                        + " fileName TEXT, fraction REAL, totalSize INTEGER, currentSize INTEGER, status INTEGER,"
                        + " priority INTEGER, date INTEGER, extra1 BLOB)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // a new process: nothing is running any more
        ContentValues values = new ContentValues();
        // OkGo 3 makes this WAITING or LOADING to PAUSE reset when OkDownload is built, not when
        // this table is opened.
        values.put("status", Progress.PAUSE);
        helper.getWritableDatabase().update(TABLE, values, "status=? OR status=?",
                new String[]{String.valueOf(Progress.WAITING), String.valueOf(Progress.LOADING)});
    }

    /** Application of this process, as android.app.ActivityThread knows it. */
    public static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }

    public List<Progress> getAll() {
        return query(null, null);
    }

    public List<Progress> getFinished() {
        return query("status=?", new String[]{String.valueOf(Progress.FINISH)});
    }

    public List<Progress> getDownloading() {
        return query("status<>?", new String[]{String.valueOf(Progress.FINISH)});
    }

    public Progress get(String tag) {
        List<Progress> list = query("tag=?", new String[]{tag});
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized void replace(Progress progress) {
        ContentValues values = new ContentValues();
        values.put("tag", progress.tag);
        values.put("url", progress.url);
        values.put("folder", progress.folder);
        values.put("filePath", progress.filePath);
        values.put("fileName", progress.fileName);
        values.put("fraction", progress.fraction);
        values.put("totalSize", progress.totalSize);
        values.put("currentSize", progress.currentSize);
        values.put("status", progress.status);
        values.put("priority", progress.priority);
        values.put("date", progress.date);
        values.put("extra1", toBytes(progress.extra1));
        helper.getWritableDatabase().replace(TABLE, null, values);
    }

    public synchronized void delete(String tag) {
        helper.getWritableDatabase().delete(TABLE, "tag=?", new String[]{tag});
    }

    private synchronized List<Progress> query(String where, String[] args) {
        List<Progress> list = new ArrayList<>();
        Cursor c = helper.getReadableDatabase().query(TABLE, null, where, args, null, null, "date ASC");
        try {
            while (c.moveToNext()) {
                Progress p = new Progress();
                p.tag = c.getString(c.getColumnIndex("tag"));
                p.url = c.getString(c.getColumnIndex("url"));
                p.folder = c.getString(c.getColumnIndex("folder"));
                p.filePath = c.getString(c.getColumnIndex("filePath"));
                p.fileName = c.getString(c.getColumnIndex("fileName"));
                p.fraction = c.getFloat(c.getColumnIndex("fraction"));
                p.totalSize = c.getLong(c.getColumnIndex("totalSize"));
                p.currentSize = c.getLong(c.getColumnIndex("currentSize"));
                p.status = c.getInt(c.getColumnIndex("status"));
                p.priority = c.getInt(c.getColumnIndex("priority"));
                p.date = c.getLong(c.getColumnIndex("date"));
                p.extra1 = fromBytes(c.getBlob(c.getColumnIndex("extra1")));
                list.add(p);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static byte[] toBytes(Serializable object) {
        if (object == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    private static Serializable fromBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            return (Serializable) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }
}

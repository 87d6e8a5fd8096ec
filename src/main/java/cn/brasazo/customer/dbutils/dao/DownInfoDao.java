/*
 * Stores, updates and reads download records in the SQLite table download_info, mapping each row
 * to and from a DownInfo. It uses the connection and helpers inherited from CommDB. Every
 * operation first checks isTabExist, calls open() before using db, and calls close() in a finally
 * block, so no connection stays open between calls. Failures are reported to Bugly through
 * CrashReport.postCatchedException rather than thrown: writes return 0 and reads return whatever
 * was collected before the error. The list readers page 20 rows at a time unless given a negative
 * offset.
 */
package cn.brasazo.customer.dbutils.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.brasazo.customer.dbutils.CommDB;
import cn.brasazo.customer.download.utils.DownInfo;
import cn.brasazo.customer.download.utils.DownState;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class DownInfoDao extends CommDB {
    private static final String TAG = "CommDB";

    /**
     * Single shared instance, created by getInstace on its first call; the constructor is private,
     * so callers obtain the DAO only through getInstace.
     */
    private static DownInfoDao instace;

    private DownInfoDao() {
    }

    public static DownInfoDao getInstace() {
        if (instace == null) {
            instace = new DownInfoDao();
        }
        return instace;
    }

    /**
     * 添加新的下载信息
     */
    public int insert(DownInfo downInfo) {
        // A missing table counts as failure (0) before any connection is opened.
        if (!isTabExist("download_info")) {
            return 0;
        }
        try {
            open();
            String insertSQL = "Insert Into download_info(_id,info_name,savePath,resourceUrl,baseUrl,countLength,readLength,state,tag1,tag2,tag3,tag4,tag5) Values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // Every value is bound as a string. A null object field is written as the text "null",
            // not SQL NULL. A null state makes toString() throw, which the catch turns into a
            // return of 0.
            db.execSQL(insertSQL, new Object[]{String.valueOf(downInfo.getId()), String.valueOf(downInfo.getTitle()), String.valueOf(downInfo.getSavePath()),
                    String.valueOf(downInfo.getUrl()), String.valueOf(downInfo.getBaseUrl()), String.valueOf(downInfo.getCountLength()), String.valueOf(downInfo.getReadLength()),
                    downInfo.getState().toString(), String.valueOf(downInfo.getTag1()), String.valueOf(downInfo.getTag2()), String.valueOf(downInfo.getTag3()),
                    String.valueOf(downInfo.getTag4()), String.valueOf(downInfo.getTag5())});
            // Reaching here means execSQL did not throw. An insert whose _id already exists throws
            // a constraint error, which is caught and returns 0.
            return 1;
        } catch (Throwable e) {
            CrashReport.postCatchedException(e);
            return 0;
        } finally {
            // Runs on success and on failure alike, so the connection opened above is always
            // released.
            close();
        }
    }

    /**
     * 修改下载信息
     *
     * @return 1修改成功；0修改失败！
     */
    public int update(DownInfo downInfo) {
        // The row to change is found by id, so a null model or a non-positive id is rejected
        // before the table is touched.
        if (downInfo == null) {
            return 0;
        }
        if (downInfo.getId() <= 0) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("_id", downInfo.getId());
        // Only fields that carry a value are written; empty strings and zero lengths leave the
        // stored column as it is. For example, a DownInfo with readLength 0 keeps the previously
        // saved readLength instead of resetting it.
        if (!TextUtils.isEmpty(downInfo.getTitle())) {
            values.put("info_name", downInfo.getTitle());
        }
        if (!TextUtils.isEmpty(downInfo.getSavePath())) {
            values.put("savePath", downInfo.getSavePath());
        }
        if (!TextUtils.isEmpty(downInfo.getUrl())) {
            values.put("resourceUrl", downInfo.getUrl());
        }
        if (!TextUtils.isEmpty(downInfo.getBaseUrl())) {
            values.put("baseUrl", downInfo.getBaseUrl());
        }
        if (downInfo.getCountLength() > 0) {
            values.put("countLength", downInfo.getCountLength());
        }
        if (downInfo.getReadLength() > 0) {
            values.put("readLength", downInfo.getReadLength());
        }
        // This runs outside the try block, so the state must not be null here, or the exception
        // reaches the caller.
        if (!TextUtils.isEmpty(downInfo.getState().toString())) {
            values.put("state", downInfo.getState().toString());
        }
        if (!TextUtils.isEmpty(downInfo.getTag1())) {
            values.put("tag1", downInfo.getTag1());
        }
        if (!TextUtils.isEmpty(downInfo.getTag2())) {
            values.put("tag2", downInfo.getTag2());
        }
        if (!TextUtils.isEmpty(downInfo.getTag3())) {
            values.put("tag3", downInfo.getTag3());
        }
        if (!TextUtils.isEmpty(downInfo.getTag4())) {
            values.put("tag4", downInfo.getTag4());
        }
        if (!TextUtils.isEmpty(downInfo.getTag5())) {
            values.put("tag5", downInfo.getTag5());
        }
        if (!isTabExist("download_info")) {
            return 0;
        }

        try {
            open();
            // SQLiteDatabase.update returns the number of matched rows, so a missing id yields 0
            // even without an error, and the unique _id means success is 1.
            return db.
                    update("download_info", values, " _id=?", new String[]{String.valueOf(downInfo.getId())});

        } catch (Throwable e) {
            CrashReport.postCatchedException(e);
            return 0;
        } finally {
            close();
        }
    }

    /**
     * 查询出下载列表（offset小于0时查询全部，否则每次20条）
     */
    public List<DownInfo> getAll(int offset) {
        // A missing table returns null, while a query failure returns the list built so far,
        // possibly empty; callers must handle both.
        if (!isTabExist("download_info")) {
            return null;
        }
        List<DownInfo> models = new ArrayList<>();
        try {
            open();
            Cursor c = null;
            // A negative offset reads every row. Otherwise LIMIT offset,20 returns one page;
            // offset 40 gives rows 41 to 60. With no ORDER BY, the order of rows across pages is
            // whatever SQLite returns.
            if (offset < 0) {
                c = db.rawQuery("SELECT * FROM download_info", new String[]{});
            } else {
                c = db.rawQuery("SELECT * FROM download_info limit ?,?", new String[]{String.valueOf(offset), String.valueOf(20)});
            }
            while (c.moveToNext()) {
                DownInfo model = new DownInfo();
                // getColumnIndex looks each column up by name, so the mapping does not depend on
                // column order in the table.
                model.setId(c.getLong(c.getColumnIndex("_id")));
                model.setTitle(c.getString(c.getColumnIndex("info_name")));
                model.setSavePath(c.getString(c.getColumnIndex("savePath")));
                model.setUrl(c.getString(c.getColumnIndex("resourceUrl")));
                model.setCountLength(c.getLong(c.getColumnIndex("countLength")));
                model.setReadLength(c.getLong(c.getColumnIndex("readLength")));
                model.setState(c.getString(c.getColumnIndex("state")));
                model.setTag1(c.getString(c.getColumnIndex("tag1")));
                model.setTag2(c.getString(c.getColumnIndex("tag2")));
                model.setTag3(c.getString(c.getColumnIndex("tag3")));
                model.setTag4(c.getString(c.getColumnIndex("tag4")));
                model.setTag5(c.getString(c.getColumnIndex("tag5")));
                models.add(model);
            }

        } catch (Throwable e) {
            CrashReport.postCatchedException(e);
        } finally {
            close();
        }
        return models;
    }

    /**
     * 获取下载完成的List
     */
    public List<DownInfo> getAllFinish(int offset) {
        // Same null versus empty-list contract as getAll, restricted to rows whose state text
        // equals DownState.FINISH.
        if (!isTabExist("download_info")) {
            return null;
        }
        List<DownInfo> models = new ArrayList<>();
        try {
            open();
            Cursor c = null;
            if (offset < 0) {
                // The FINISH state string is concatenated into the SQL, so the stored state text
                // must match DownState.FINISH.toString() exactly. The unpaged branch groups by _id
                // and sorts by tag1; the paged branch has no ordering.
                String sql = "SELECT * FROM download_info WHERE state='" + DownState.FINISH.toString() + "' GROUP BY _id " + " ORDER BY tag1";
                c = db.rawQuery(sql, new String[]{});
            } else {
                String sql = "SELECT * FROM download_info WHERE state='" + DownState.FINISH.toString() + "' limit ?,?";
                c = db.rawQuery(sql, new String[]{String.valueOf(offset), String.valueOf(20)});
            }
            while (c.moveToNext()) {
                DownInfo model = new DownInfo();
                model.setId(c.getLong(c.getColumnIndex("_id")));
                model.setTitle(c.getString(c.getColumnIndex("info_name")));
                model.setSavePath(c.getString(c.getColumnIndex("savePath")));
                model.setUrl(c.getString(c.getColumnIndex("resourceUrl")));
                model.setCountLength(c.getLong(c.getColumnIndex("countLength")));
                model.setReadLength(c.getLong(c.getColumnIndex("readLength")));
                model.setState(c.getString(c.getColumnIndex("state")));
                model.setTag1(c.getString(c.getColumnIndex("tag1")));
                model.setTag2(c.getString(c.getColumnIndex("tag2")));
                model.setTag3(c.getString(c.getColumnIndex("tag3")));
                model.setTag4(c.getString(c.getColumnIndex("tag4")));
                model.setTag5(c.getString(c.getColumnIndex("tag5")));
                models.add(model);
            }

        } catch (Throwable e) {
            CrashReport.postCatchedException(e);
        } finally {
            close();
        }
        return models;
    }

    /**
     * 获取下载完成的Set,自动排序
     */
    public Set<DownInfo> getAllFinishSet(int offset) {
        // Returns null when the table is missing; otherwise returns the set filled before any
        // error.
        if (!isTabExist("download_info")) {
            return null;
        }
        // A TreeSet orders entries by DownInfo's own compareTo and keeps only one of any two
        // entries that compare as equal.
        Set<DownInfo> infos = new TreeSet<DownInfo>();
        try {
            open();
            Cursor c = null;
            if (offset < 0) {

                // GROUP BY tag1 returns one row per distinct tag1 value, so several finished
                // downloads sharing a tag1 collapse into a single entry.
                String sql = "SELECT * FROM download_info WHERE state='" + DownState.FINISH.toString() + "' GROUP BY tag1";
                c = db.rawQuery(sql, new String[]{});
            } else {
                String sql = "SELECT * FROM download_info WHERE state='" + DownState.FINISH.toString() + "' limit ?,?";
                c = db.rawQuery(sql, new String[]{String.valueOf(offset), String.valueOf(20)});
            }
            while (c.moveToNext()) {
                DownInfo model = new DownInfo();
                model.setId(c.getLong(c.getColumnIndex("_id")));
                model.setTitle(c.getString(c.getColumnIndex("info_name")));
                model.setSavePath(c.getString(c.getColumnIndex("savePath")));
                model.setUrl(c.getString(c.getColumnIndex("resourceUrl")));
                model.setCountLength(c.getLong(c.getColumnIndex("countLength")));
                model.setReadLength(c.getLong(c.getColumnIndex("readLength")));
                model.setState(c.getString(c.getColumnIndex("state")));
                model.setTag1(c.getString(c.getColumnIndex("tag1")));
                model.setTag2(c.getString(c.getColumnIndex("tag2")));
                model.setTag3(c.getString(c.getColumnIndex("tag3")));
                model.setTag4(c.getString(c.getColumnIndex("tag4")));
                model.setTag5(c.getString(c.getColumnIndex("tag5")));
                infos.add(model);
            }

        } catch (Throwable e) {
            CrashReport.postCatchedException(e);
        } finally {
            close();
        }
        return infos;
    }

    class DownInfoComparator implements Comparator<DownInfo> {

        @Override
        public int compare(DownInfo lhs, DownInfo rhs) {
            return lhs.getTag1().compareTo(rhs.getTag1());


        }
    }

    /**
     * 根据_id获取 下载信息
     */
    public DownInfo getById(int downInfo_id) {
        // Returns null both when the table is missing and when no row has this id.
        if (!isTabExist("download_info")) {
            return null;
        }
        DownInfo model = null;
        try {
            open();
            Cursor c = null;
            String sql = "SELECT * FROM download_info WHERE _id=?";
            c = db.rawQuery(sql, new String[]{String.valueOf(downInfo_id)});

            // Only the first matching row is read; _id identifies at most one row.
            if (c.moveToNext()) {
                model = new DownInfo();
                model.setId(c.getLong(c.getColumnIndex("_id")));
                model.setTitle(c.getString(c.getColumnIndex("info_name")));
                model.setSavePath(c.getString(c.getColumnIndex("savePath")));
                model.setUrl(c.getString(c.getColumnIndex("resourceUrl")));
                model.setCountLength(c.getLong(c.getColumnIndex("countLength")));
                model.setReadLength(c.getLong(c.getColumnIndex("readLength")));
                model.setState(c.getString(c.getColumnIndex("state")));
                model.setTag1(c.getString(c.getColumnIndex("tag1")));
                model.setTag2(c.getString(c.getColumnIndex("tag2")));
                model.setTag3(c.getString(c.getColumnIndex("tag3")));
                model.setTag4(c.getString(c.getColumnIndex("tag4")));
                model.setTag5(c.getString(c.getColumnIndex("tag5")));
            }

        } catch (Throwable e) {
            CrashReport.postCatchedException(e);
        } finally {
            close();
        }
        return model;
    }

    /**
     * 判断表中的某个_id是否存在
     */

    public boolean isContains(long Id) {
        // Stays false when the query throws, so a lookup error reads the same as "not found".
        boolean flag = false;
        try {
            open();
            String sql = "SELECT * FROM download_info WHERE _id=?";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(Id)});
            // Any returned row means the id exists; the row's contents are not read.
            if (cursor.moveToNext()) {
                flag = true;
            }
        } catch (Throwable e) {
            CrashReport.postCatchedException(e);
        } finally {
            close();
        }
        return flag;
    }

}

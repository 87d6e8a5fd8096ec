/*
 * Stores, updates and reads course subjects in the SQLite table subjectTable, mapping rows to and
 * from SubjectModel. Each method checks isTabExist, works on the inherited db between open() and a
 * close() in finally, and reports any Throwable to CrashReport instead of throwing. Writes return
 * 0 on failure. Readers return null when the table is missing and partial results after an error.
 * Unlike the other fields, the favourite flag is written on every update.
 */
package cn.brasazo.customer.dbutils.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.brasazo.customer.dbutils.CommDB;
import cn.brasazo.customer.dbutils.model.SubjectModel;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

public class SubjectDao extends CommDB {

    private static final String TAG = "CommDB";

    /**
     * Lazily created shared instance handed out by getInstace; the private constructor makes it
     * the only route to a SubjectDao.
     */
    private static SubjectDao instace;

    private SubjectDao() {
    }

    public static SubjectDao getInstace() {
        if (instace == null) {
            instace = new SubjectDao();
        }
        return instace;
    }

    /**
     * 添加新的课程实体
     */
    public int insert(SubjectModel subjectModel) {
        if (!isTabExist("subjectTable")) {
            return 0;
        }
        try {
            open();
            String insertSQL = "Insert Into subjectTable(_id,name,title,bgColor,iconUrl,picUrl,isFavorite,descriptionStr) Values(?,?,?,?,?,?,?,?)";
            // Each value is bound as a string, so null text fields are stored as the text "null".
            // A number such as isFavorite is stored in its decimal form.
            db.execSQL(insertSQL, new Object[]{String.valueOf(subjectModel.getIdStr()), String.valueOf(subjectModel.getName()), String.valueOf(subjectModel.getTitle()),
                    String.valueOf(subjectModel.getBgColor()), String.valueOf(subjectModel.getIconUrl()), String.valueOf(subjectModel.getPicUrl()), String.valueOf(subjectModel.getIsFavorite()),
                    String.valueOf(subjectModel.getDescriptionStr())});
            // Returns 1 when execSQL did not throw; a duplicate _id fails the insert and the catch
            // returns 0.
            return 1;
        } catch (Throwable e) {
            CrashReport.postCatchedException(e);
            return 0;
        } finally {
            close();
        }
    }

    /**
     * 修改课程
     *
     * @return 1修改成功；0修改失败！
     */
    public int update(SubjectModel subjectModel) {
        if (subjectModel == null) {
            return 0;
        }
        // The row is identified by getIdStr, so only a positive id can be updated.
        if (subjectModel.getIdStr() <= 0) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("_id", subjectModel.getIdStr());
        // Empty text fields are left out, keeping the stored values for those columns.
        if (!TextUtils.isEmpty(subjectModel.getName())) {
            values.put("name", subjectModel.getName());
        }
        if (!TextUtils.isEmpty(subjectModel.getTitle())) {
            values.put("title", subjectModel.getTitle());
        }
        if (!TextUtils.isEmpty(subjectModel.getDescriptionStr())) {
            values.put("descriptionStr", subjectModel.getDescriptionStr());
        }
        if (!TextUtils.isEmpty(subjectModel.getBgColor())) {
            values.put("bgColor", subjectModel.getBgColor());
        }
        if (!TextUtils.isEmpty(subjectModel.getIconUrl())) {
            values.put("iconUrl", subjectModel.getIconUrl());
        }
        if (!TextUtils.isEmpty(subjectModel.getPicUrl())) {
            values.put("picUrl", subjectModel.getPicUrl());
        }
        // isFavorite is written unconditionally, so an update with favourite 0 clears a stored
        // favourite. A blank name, by contrast, never clears the stored name.
        values.put("isFavorite", subjectModel.getIsFavorite());
        if (!isTabExist("subjectTable")) {
            return 0;
        }
        try {
            open();
            // Returns the number of matched rows: 1 for an existing subject, 0 when the id is
            // absent.
            return db.
                    update("subjectTable", values, " _id=?", new String[]{String.valueOf(subjectModel.getIdStr())});
        } catch (Throwable e) {
            CrashReport.postCatchedException(e);
            return 0;
        } finally {
            close();
        }
    }

    /**
     * 查询出课程信息表
     */
    public List<SubjectModel> getAll(int offset) {
        if (!isTabExist("subjectTable")) {
            return null;
        }
        List<SubjectModel> subjectModels = new ArrayList<>();
        try {
            open();
            Cursor c = null;
            String sql = "SELECT * FROM subjectTable limit ?,?";
            // Always paged: LIMIT offset,20 returns up to 20 rows, so offset 0 gives the first 20.
            c = db.rawQuery(sql, new String[]{String.valueOf(offset), String.valueOf(20)});
            while (c.moveToNext()) {
                SubjectModel model = new SubjectModel();
                model.setIdStr(c.getLong(c.getColumnIndex("_id")));
                model.setName(c.getString(c.getColumnIndex("name")));
                model.setTitle(c.getString(c.getColumnIndex("title")));
                model.setBgColor(c.getString(c.getColumnIndex("bgColor")));
                model.setIconUrl(c.getString(c.getColumnIndex("iconUrl")));
                model.setPicUrl(c.getString(c.getColumnIndex("picUrl")));
                model.setDescriptionStr(c.getString(c.getColumnIndex("descriptionStr")));
                model.setIsFavorite(c.getInt(c.getColumnIndex("isFavorite")));
                subjectModels.add(model);
            }
            // On the success path the cursor is closed before close() runs in finally.
            c.close();
        } catch (Throwable e) {
            CrashReport.postCatchedException(e);
        } finally {
            close();
        }
        return subjectModels;
    }

    /**
     * 根据_id获取 课程实体
     */
    public SubjectModel getById(String subject_id) {
        if (!isTabExist("subjectTable")) {
            return null;
        }
        SubjectModel subjectModel = null;
        try {
            open();
            Cursor c = null;
            // The id string is bound as given. A row matches only if SQLite's comparison of that
            // text with _id succeeds, and a null id makes the argument array invalid and lands in
            // the catch.
            c = db.rawQuery("SELECT * FROM subjectTable WHERE _id=?", new String[]{subject_id});
            if (c.moveToNext()) {
                subjectModel = new SubjectModel();
                subjectModel.setIdStr(c.getLong(c.getColumnIndex("_id")));
                subjectModel.setName(c.getString(c.getColumnIndex("name")));
                subjectModel.setTitle(c.getString(c.getColumnIndex("title")));
                subjectModel.setBgColor(c.getString(c.getColumnIndex("bgColor")));
                subjectModel.setIconUrl(c.getString(c.getColumnIndex("iconUrl")));
                subjectModel.setPicUrl(c.getString(c.getColumnIndex("picUrl")));
                subjectModel.setDescriptionStr(c.getString(c.getColumnIndex("descriptionStr")));
                subjectModel.setIsFavorite(c.getInt(c.getColumnIndex("isFavorite")));
            }
            c.close();
        } catch (Throwable e) {
            CrashReport.postCatchedException(e);
        } finally {
            close();
        }
        return subjectModel;
    }

    /**
     * 判断表中的某个课程_id是否存在
     */

    public boolean isContains(long subject_id) {
        if (!isTabExist("subjectTable")) {
            return false;
        }
        // Remains false if the query throws, so an error looks the same as a missing subject.
        boolean flag = false;
        try {
            open();
            String sql = "SELECT * FROM subjectTable WHERE _id = ?";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(subject_id)});
            if (cursor.moveToNext()) {
                flag = true;
            }
            cursor.close();
        } catch (Throwable e) {
            CrashReport.postCatchedException(e);
        } finally {
            close();
        }
        return flag;
    }
}

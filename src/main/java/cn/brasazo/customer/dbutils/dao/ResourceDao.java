/*
 * Saves, updates and reads downloaded resource entries in the SQLite table resourceTable, mapping
 * each row to and from a ResourceModel. The column savaurl holds the save path and RESOURCE1 holds
 * the file suffix. Each method uses the db connection from CommDB between open() and a closing
 * close() in finally. Errors are sent to CrashReport and become 0, false, null or a partial list
 * instead of exceptions. getAll reads a fixed page of 20 rows.
 */
package cn.brasazo.customer.dbutils.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.brasazo.customer.dbutils.CommDB;
import cn.brasazo.customer.dbutils.model.ResourceModel;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

public class ResourceDao extends CommDB {

    private static final String TAG = "CommDB";

    /**
     * Lazily created shared instance returned by getInstace; the private constructor leaves that
     * as the only way in.
     */
    private static ResourceDao instace;

    private ResourceDao() {
    }

    public static ResourceDao getInstace() {
        if (instace == null) {
            instace = new ResourceDao();
        }
        return instace;
    }

    /**
     * 添加新的资料实体
     */
    public int insert(ResourceModel resourceModel) {
        if (!isTabExist("resourceTable")) {
            return 0;
        }
        try {
            open();
            String insertSQL = "Insert Into resourceTable(_id,name,fileurl,savaurl,type,size,creatTime,RESOURCE1,courseId) Values(?,?,?,?,?,?,?,?,?)";
            // Values are bound as strings, so a null string field is stored as the text "null".
            // The file suffix is written to column RESOURCE1.
            db.execSQL(insertSQL, new Object[]{String.valueOf(resourceModel.getResoueceId()), String.valueOf(resourceModel.getName()), String.valueOf(resourceModel.getFileurl()),
                    String.valueOf(resourceModel.getSaveurl()), String.valueOf(resourceModel.getType()), String.valueOf(resourceModel.getSize()),
                    String.valueOf(resourceModel.getCreatTime()), String.valueOf(resourceModel.getFileSuffix()), String.valueOf(resourceModel.getCourseId())});
            // Returns 1 only if execSQL did not throw; a duplicate _id raises a constraint error
            // and ends in the catch, which returns 0.
            return 1;
        } catch (Throwable e) {
            CrashReport.postCatchedException(e);
            return 0;
        } finally {
            close();
        }
    }

    /**
     * 修改资料实体
     *
     * @return 1修改成功；0修改失败！
     */
    public int update(ResourceModel resourceModel) {
        if (resourceModel == null) {
            return 0;
        }
        // The row is located by its id, so a null model or an id of zero or less returns 0 without
        // touching the database.
        if (resourceModel.getResoueceId() <= 0) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("_id", resourceModel.getResoueceId());
        // Only non-empty strings and positive numbers are written; anything else leaves the stored
        // column unchanged. For example, size 0 keeps the size already saved.
        if (!TextUtils.isEmpty(resourceModel.getName())) {
            values.put("name", resourceModel.getName());
        }
        if (!TextUtils.isEmpty(resourceModel.getFileurl())) {
            values.put("fileurl", resourceModel.getFileurl());
        }
        if (!TextUtils.isEmpty(resourceModel.getSaveurl())) {
            values.put("savaurl", resourceModel.getSaveurl());
        }
        if (!TextUtils.isEmpty(resourceModel.getType())) {
            values.put("type", resourceModel.getType());
        }
        if (resourceModel.getCreatTime() > 0) {
            values.put("creatTime", resourceModel.getCreatTime());
        }
        if (resourceModel.getSize() > 0) {
            values.put("size", resourceModel.getSize());
        }
        if (resourceModel.getCourseId() > 0) {
            values.put("courseId", resourceModel.getCourseId());
        }
        if (!TextUtils.isEmpty(resourceModel.getFileSuffix())) {
            values.put("RESOURCE1", resourceModel.getFileSuffix());
        }
        if (!isTabExist("resourceTable")) {
            return 0;
        }

        try {
            open();
            // Returns the number of rows matched by _id: 1 when the resource exists, 0 when it
            // does not.
            return db.
                    update("resourceTable", values, " _id=?", new String[]{String.valueOf(resourceModel.getResoueceId())});

        } catch (Throwable e) {
            CrashReport.postCatchedException(e);
            return 0;
        } finally {
            close();
        }
    }

    /**
     * 查询出资源信息表
     */
    public List<ResourceModel> getAll(int offset) {
        if (!isTabExist("coueseTable")) {
            return null;
        }
        // A query error returns whatever rows were read before it, possibly an empty list.
        List<ResourceModel> resourceModels = new ArrayList<>();
        try {
            open();
            Cursor c = null;
            String sql = "SELECT * FROM resourceTable limit ?,?";
            // There is no unpaged branch; each call returns at most 20 rows starting at offset, so
            // offset 20 gives rows 21 to 40.
            c = db.rawQuery(sql, new String[]{String.valueOf(offset), String.valueOf(20)});
            while (c.moveToNext()) {
                ResourceModel model = new ResourceModel();
                model.setResoueceId(c.getLong(c.getColumnIndex("_id")));
                model.setName(c.getString(c.getColumnIndex("name")));
                model.setFileurl(c.getString(c.getColumnIndex("fileurl")));
                model.setSaveurl(c.getString(c.getColumnIndex("savaurl")));
                model.setCourseId(c.getLong(c.getColumnIndex("courseId")));
                model.setSize(c.getLong(c.getColumnIndex("size")));
                model.setType(c.getString(c.getColumnIndex("type")));
                model.setCreatTime(c.getLong(c.getColumnIndex("creatTime")));
                // The value stored under RESOURCE1 is read back as the file suffix, mirroring
                // insert and update.
                model.setFileSuffix(c.getString(c.getColumnIndex("RESOURCE1")));
                resourceModels.add(model);
            }

        } catch (Throwable e) {
            CrashReport.postCatchedException(e);
        } finally {
            close();
        }
        return resourceModels;
    }

    /**
     * 根据_id获取 资料实体
     */
    public ResourceModel getById(int resource_id) {
        // Returns null when the table is missing or no row has this id.
        if (!isTabExist("resourceTable")) {
            return null;
        }
        ResourceModel resourceModel = null;
        try {
            open();
            Cursor c = null;
            String sql = "SELECT * FROM resourceTable WHERE _id=?";
            c = db.rawQuery(sql, new String[]{String.valueOf(resource_id)});

            if (c.moveToNext()) {
                resourceModel = new ResourceModel();
                resourceModel.setResoueceId(c.getLong(c.getColumnIndex("_id")));
                resourceModel.setName(c.getString(c.getColumnIndex("name")));
                resourceModel.setFileurl(c.getString(c.getColumnIndex("fileurl")));
                resourceModel.setSaveurl(c.getString(c.getColumnIndex("savaurl")));
                resourceModel.setCourseId(c.getLong(c.getColumnIndex("courseId")));
                resourceModel.setSize(c.getLong(c.getColumnIndex("size")));
                resourceModel.setType(c.getString(c.getColumnIndex("type")));
                resourceModel.setCreatTime(c.getLong(c.getColumnIndex("creatTime")));
                resourceModel.setFileSuffix(c.getString(c.getColumnIndex("RESOURCE1")));
            }

        } catch (Throwable e) {
            CrashReport.postCatchedException(e);
        } finally {
            close();
        }
        return resourceModel;
    }

    /**
     * 判断表中的某个资料_id是否存在
     */

    public boolean isContains(long resourceId) {
        if (!isTabExist("resourceTable")) {
            return false;
        }
        // Also stays false if the query throws, so an error reads as "not present".
        boolean flag = false;
        try {
            open();
            String sql = "SELECT * FROM resourceTable WHERE _id=?";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(resourceId)});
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

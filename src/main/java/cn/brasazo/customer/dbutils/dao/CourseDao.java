/*
 * Reads and writes course rows through the inherited helper and db field, using one lazily created
 * shared instance. Each data method first confirms the table exists, which opens and closes the
 * helper. It then reopens the database, runs one statement and closes it in a finally block. Any
 * Throwable goes to the crash reporter, and the method returns 0, false, null or the rows read so
 * far. Rows map to CourseModel by column name.
 */
package cn.brasazo.customer.dbutils.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.brasazo.customer.dbutils.CommDB;
import cn.brasazo.customer.dbutils.model.CourseModel;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

public class CourseDao extends CommDB {
	private static final String TAG = "CommDB";
	private static CourseDao instace;
	
	private CourseDao(){
	}
	
	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static CourseDao getInstace(){
		if (instace == null) {
			instace = new CourseDao();
		}
		return instace;
	}
	
	/**
	 * 添加
	 * @param model
	 * @return
	 */
	public int insert(CourseModel model) {
		// 1 on success; 0 if the table is missing or the statement throws.
		int result = 0;
		if (!isTabExist("coueseTable")) {
			return 0;
		}
		try {
			open();
            String sql = "Insert Into coueseTable(_id,name,courseTypeId,isDownload,type,isFavorite,subname) Values(?,?,?,?,?,?,?)";
			// Values are bound as strings, so a null field is stored as the text null, and integer
			// columns convert numeric text by SQLite type affinity. No key is enforced, so
			// inserting an existing _id adds a second row.
			db.execSQL(sql, new Object[]{
						String.valueOf(model.getIdStr()),
						String.valueOf(model.getName()),
						String.valueOf(model.getCourseTypeId()),
						String.valueOf(model.getIsDownload()),
						String.valueOf(model.getType()),
						String.valueOf(model.getIsFavorite()),
						String.valueOf(model.getSubname())});
			result = 1;
		} catch (Throwable e) {
			CrashReport.postCatchedException(e);
			result = 0;
		} finally {
			close();
		}
		return result;
	}
	
	/**
	 * 修改
	 * @param model
	 * @return
	 */
	public int update(CourseModel model) {
		int result = 0;
		if (model == null) {
			return 0;
		}
		// Ids of zero or less are rejected before anything is opened.
		if (model.getIdStr() <= 0) {
			return 0;
		}
		// Empty strings and a courseTypeId of zero or less are left out so the stored values stay,
		// but isDownload and isFavorite are always written.
		ContentValues cv=new ContentValues();
		cv.put("_id", model.getIdStr());
		if (!TextUtils.isEmpty(model.getName())) {
			cv.put("name", model.getName());
		}
		if (model.getCourseTypeId() > 0) {
			cv.put("courseTypeId", model.getCourseTypeId());
		}
		cv.put("isDownload", model.getIsDownload());
		if (!TextUtils.isEmpty(model.getType())) {
			cv.put("type", model.getType());
		}
		cv.put("isFavorite", model.getIsFavorite());
		if (!TextUtils.isEmpty(model.getSubname())) {
			cv.put("subname", model.getSubname());
		}
		if (!isTabExist("coueseTable")) {
			return 0;
		}
		try {
			open();
			String where = " _id=?";
			// Returns the count of rows changed: 0 if no row has this _id, 2 if two rows share it.
			result=db.update("coueseTable",cv,where, new String []{String.valueOf(model.getIdStr())});
		} catch (Throwable e) {
			CrashReport.postCatchedException(e);
			result = 0;
		} finally {
			close();
		}
		return result;
	}
	
	/**
	 * 从指定位置起分页获取数据（每页20条）
	 * @param startPos
	 * @return
	 */
	public List<CourseModel> getAll(int startPos) {
		List<CourseModel> list = null;
		if (!isTabExist("coueseTable")) {
			return null;
		}
		list = new ArrayList<CourseModel>();
		try {
			open();
			// Offset comes first, then count: startPos 40 reads rows 41 to 60, and with no ORDER
			// BY the row order is whatever SQLite returns.
			Cursor cursor = db.rawQuery("SELECT * FROM coueseTable limit ?,?",new String[]{String.valueOf(startPos),String.valueOf(20)});
			while (cursor.moveToNext()) {
				CourseModel model = new CourseModel();
				model.setIdStr(cursor.getLong(cursor.getColumnIndex("_id")));
				model.setName(cursor.getString(cursor.getColumnIndex("name")));
				model.setCourseTypeId(cursor.getLong(cursor.getColumnIndex("courseTypeId")));
				model.setIsDownload(cursor.getInt(cursor.getColumnIndex("isDownload")));
				model.setIsFavorite(cursor.getInt(cursor.getColumnIndex("isFavorite")));
				model.setSubname(cursor.getString(cursor.getColumnIndex("subname")));
				model.setType(cursor.getString(cursor.getColumnIndex("type")));
				list.add(model);
			}
		} catch (Throwable e) {
			// Rows read before a failure stay in the returned list.
			CrashReport.postCatchedException(e);
		} finally {
			close();
		}
		return list;
	}
	
	/**
	 * 通过ID查数据
	 * @param id
	 * @return
	 */
	public CourseModel getById(int id) {
		CourseModel model = null;
		if (!isTabExist("coueseTable")) {
			return null;
		}
		try {
			open();
			Cursor cursor = db.rawQuery("SELECT * FROM coueseTable WHERE _id=?", new String[]{String.valueOf(id)});
			// Only the first matching row is used, and no match leaves null.
			if (cursor.moveToNext()) {
				model = new CourseModel();
				model.setIdStr(cursor.getLong(cursor.getColumnIndex("_id")));
				model.setName(cursor.getString(cursor.getColumnIndex("name")));
				model.setCourseTypeId(cursor.getLong(cursor.getColumnIndex("courseTypeId")));
				model.setIsDownload(cursor.getInt(cursor.getColumnIndex("isDownload")));
				model.setIsFavorite(cursor.getInt(cursor.getColumnIndex("isFavorite")));
				model.setSubname(cursor.getString(cursor.getColumnIndex("subname")));
				model.setType(cursor.getString(cursor.getColumnIndex("type")));
			}
		} catch (Throwable e) {
			CrashReport.postCatchedException(e);
		} finally {
			close();
		}
		return model;
	}
	
	/**
	 * 是否包含该ID的课程条目
	 * @param courseId
	 * @return
	 */
	public boolean isContains(long courseId) {
		int result = 0;
		if (!isTabExist("coueseTable")) {
			return false;
		}
		try {
			open();
			Cursor cursor = db.rawQuery("SELECT * FROM coueseTable WHERE _id=?", new String[]{String.valueOf(courseId)});
			// True as soon as any row has this _id.
			if (cursor.moveToNext()) {
				result = 1;
			}
		} catch (Throwable e) {
			CrashReport.postCatchedException(e);
			result = 0;
		} finally {
			close();
		}
		return result==1;
	}
}

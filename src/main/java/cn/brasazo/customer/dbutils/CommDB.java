/*
 * Base data access over one SQLite helper built on the application context. Each operation calls
 * open() to put a writable handle in the public db field, runs its SQL, and usually ends with
 * close(), which closes the helper and that handle with it. Table checks count matching names in
 * sqlite_master, and column checks read the column names of a zero-row result. Most failures go to
 * the crash reporter and come back as null or false instead of being thrown.
 */
package cn.brasazo.customer.dbutils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.brasazo.customer.app.AppContext;

import com.tencent.bugly.crashreport.CrashReport;

public class CommDB {
	private static final String TAG = "CommDB";
	private static CommDB instace;
	public DBOpenHelper dbHelper;
	/**
	 * Replaced on each open() and not usable after close() until open() runs again.
	 */
	public SQLiteDatabase db;
	public CommDB(){
		dbHelper = new DBOpenHelper(AppContext.getInstance());
	}
	
	/**
	 * 获取所有数据
	 * @param tableName     表名
	 * @param sql    SQL语句
	 * @return
	 */
	public Cursor getAll(String tableName,String sql){
		// isTabExist closes the helper when it finishes, so the open() below gets a fresh handle.
		if (!isTabExist(tableName)) {
			return null;
		}
		Cursor cursor = null;
		try {
			open();
			cursor = db.rawQuery(sql, null);
		} catch (Throwable e) {
			CrashReport.postCatchedException(e);
			close();
		}
		// As with openDB, the database stays open for the returned cursor, which the caller owns
		// and must close.
		return cursor;
	}
	
	/**
	 * 删除表中所有数据
	 * @param tableName
	 * @return
	 */
	public boolean deleteAll(String tableName){
		int num = 0;
		try {
			open();
			num = db.delete(tableName, null, null);
		} catch (Exception e) {
			CrashReport.postCatchedException(e);
		} finally {
			close();
		}
		// True only if at least one row was removed, so an empty table and a failed delete both
		// give false.
		return num>0;
	}
	
	/**
     * 检查表是否存在
     * @param tableName
     * @return
     */
    public boolean isTabExist(String tableName) {
        boolean isExist = false;
        if (tableName == null || tableName.trim().length() < 0) {
            close();
            return false;
        }

        Cursor cursor = null;
        try {
            // COUNT(*) always yields one row: 1 when a table has the trimmed name, 0 otherwise.
            String sql = "SELECT COUNT(*) AS C FROM SQLITE_MASTER WHERE TYPE ='table' AND NAME ='" + tableName.trim() + "' ";
            cursor = openDB(sql);
            if (cursor != null && cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    isExist = true;
                }
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        return isExist;
    }


    public boolean isColumExist(String tableName, String columnName) {
		Cursor cursor = null;
		boolean isExist = false;
		try {
			// LIMIT 0 returns no rows, but the cursor still lists the column names, and
			// getColumnIndex gives -1 for a name that is absent.
			String sql = "SELECT * FROM " + tableName + " LIMIT 0 ";
			cursor = openDB(sql);
			if (cursor != null) {
				if (cursor.getColumnIndex(columnName) != -1) {
					isExist = true;
				}
			}
		} catch (Exception e) {
			CrashReport.postCatchedException(e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				close();
			}
		}
        return isExist;
    }
    
    /**
     * The caller must close the returned cursor and then the helper.
     */
    synchronized public Cursor openDB(String sql){
		open();
	   	return db.rawQuery(sql, null);
    }
    
    public void open(){
    	db = dbHelper.getWritableDatabase();
    }
    
    public void close(){
    	if (dbHelper != null) {
			dbHelper.close();
		}
    }
    
}

/*
 * Describes the local database file and its four tables, and creates them through the platform's
 * SQLiteOpenHelper, which calls onCreate the first time the file is opened. Every statement uses
 * CREATE TABLE IF NOT EXISTS and declares no key or constraint, so _id values are not kept unique.
 * The version stays at 1 and onUpgrade is empty, so a higher version leaves existing tables as
 * they were.
 */
package cn.brasazo.customer.dbutils;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.bugly.crashreport.CrashReport;

public class DBOpenHelper extends SQLiteOpenHelper {
	private static String name = "courses.db";
	private static int version = 1;
	private static final String CREATE_TABLE_SUBJECT = "CREATE TABLE IF NOT EXISTS subjectTable("
			+"_id integer,"
			+"name varchar,"
			+"title varchar,"
			+"bgColor varchar,"
			+"iconUrl varchar,"
			+"picUrl varchar,"
			+"descriptionStr varchar,"
			+"SUBJECT1 varchar,"
			+"SUBJECT2 varchar,"
			+"SUBJECT3 varchar,"
			+"SUBJECT4 varchar,"
			+"SUBJECT5 varchar,"
			+"isFavorite integer )";

	/**
	 * The DAO queries spell this table name the same way, so both must change together.
	 */
	private static final String CREATE_TABLE_COURSE = "CREATE TABLE IF NOT EXISTS coueseTable("
			+"_id integer,"
			+"name varchar,"
			+"isDownload integer,"
			+"isFavorite integer,"
			+"courseTypeId integer,"
			+"subname varchar,"
			+"COURSE1 varchar,"
			+"COURSE2 varchar,"
			+"COURSE3 varchar,"
			+"COURSE4 varchar,"
			+"COURSE5 varchar,"
			+"type varchar )";

	private static final String CREATE_TABLE_RESOURE = "CREATE TABLE IF NOT EXISTS resourceTable("
			+"_id integer,"
			+"name varchar,"
			+"fileurl varchar,"
			+"savaurl varchar,"
			+"creatTime integer,"
			+"type varchar,"
			+"size integer,"
			+"courseId integer,"
			+"RESOURCE1 varchar,"
			+"RESOURCE2 varchar,"
			+"RESOURCE3 varchar,"
			+"RESOURCE4 varchar,"
			+"RESOURCE5 varchar )";


    private static final String CREATE_TABLE_DOWNLOAD_INFO = "CREATE TABLE IF NOT EXISTS download_info("
			+"_id integer,"
			+"info_name varchar,"
			+"savePath varchar,"
			+"resourceUrl varchar,"
			+"baseUrl varchar,"
			+"countLength integer,"
			+"readLength integer,"
			+"state varchar,"
			+"tag1 varchar,"
			+"tag2 varchar,"
			+"tag3 varchar,"
			+"tag4 varchar,"
			+"tag5 varchar )";

	/**
	 * Used by CommDB: fixed file name and version, with the default cursor factory.
	 */
	public DBOpenHelper(Context context) {
		this(context, name, null, version);
	}

	private DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version, DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A failing statement skips the ones after it, and the error is only reported, so the
		// database still opens and onCreate is not run again for that file.
		try {
			db.execSQL(CREATE_TABLE_SUBJECT);
			db.execSQL(CREATE_TABLE_COURSE);
			db.execSQL(CREATE_TABLE_RESOURE);
            db.execSQL(CREATE_TABLE_DOWNLOAD_INFO);
		} catch (Exception e) {
			CrashReport.postCatchedException(e);
		}
	}

	/**
	 * Empty, so nothing in the schema changes when the stored version is lower than the requested
	 * one.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

/*
 * Stores crash reports in one SQLite table, CrashError, through a single shared helper returned by
 * getMonitorDbInstance. insertMusicError adds rows with ispost set to 0. listUncommitted reads
 * those rows back as beans, and updateTocommitted sets ispost to 1 through update, which builds
 * its id list with buildIn and runs inside a transaction. Raising DATABASE_VERSION makes onUpgrade
 * drop the table and recreate it empty.
 */
package valledor.framework.logreport.monitor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import valledor.framework.logreport.monitor.bean.LogreportErrorBean;

/**
 * 保存应用crash信息的数据库
 */
public class MonitorDb extends SQLiteOpenHelper {

	private final String TAG = "MonitorDb";
	// 数据库名及版本号
	private static final String DATABASE_NAME = "saf_framework_logreport.db";
	/**
	 * Changing this value runs onUpgrade on the next open, which discards every stored row.
	 */
	private static final int DATABASE_VERSION = 1;
	private final String TABLE_NAME_CRASH_ERROR = "CrashError";
	// 列名
	public static final String MUSICDOWNERROR_ID = "_id";
	public static final String ERRORCODE = "errorCode";
	public static final String MUSICDOWNERROR_NOWDATE = "MusicDownError_NowDate";
	public static final String PHONENUMBER = "PhoneNumber";
	public static final String CRASHLOG = "CrashLog";
	/**
	 * 0 marks a row not yet reported and 1 a reported row; insertMusicError writes 0 and
	 * updateTocommitted writes 1.
	 */
	public static final String IS_POST = "ispost";

	private static MonitorDb monitorDb;

	private MonitorDb(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Creates the shared helper on first use; the context from that first call is kept, and
	 * contexts passed later are ignored.
	 */
	public static MonitorDb getMonitorDbInstance(Context context) {
		if (monitorDb == null) {
			monitorDb = new MonitorDb(context);
		}
		return monitorDb;
	}

	/** 创建表 **/
	@Override
	public void onCreate(SQLiteDatabase db) {
		String createTable = "create table " + TABLE_NAME_CRASH_ERROR + "("
				+ MUSICDOWNERROR_ID + " INTEGER primary key autoincrement,"
				+ ERRORCODE + " varchar(10)," + PHONENUMBER + " varchar(20),"
				+ CRASHLOG + " text," + MUSICDOWNERROR_NOWDATE
				+ " varchar(50),"

				+ IS_POST + " int" + ");";
		

		// A failure here is only logged, so later inserts and queries run against a missing table.
		try {
			db.execSQL(createTable);
			Log.v(TAG, "create Table Success!");
		} catch (Exception e) {
			Log.v(TAG, "create Table Failed!");
			e.printStackTrace();
		}
	}

	/** 更新表 **/
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// There is no migration: the old table and all its rows are dropped before onCreate builds
		// a fresh one.
		String sql = "drop table if exists " + TABLE_NAME_CRASH_ERROR;
		db.execSQL(sql);
		

		onCreate(db);
	}

	/** 删除表内所有数据 **/
	public void dropTable() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.delete(TABLE_NAME_CRASH_ERROR, null, null);

		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "dropTable() error!");
		}

	}

	/** 插入数据 **/
	public void insertMusicError(LogreportErrorBean meb) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(ERRORCODE, meb.getErrorCode());
			cv.put(MUSICDOWNERROR_NOWDATE, meb.getTimeStamp());
			cv.put(PHONENUMBER, meb.getPhoneNumber());
			cv.put(CRASHLOG, meb.getCrashLog());
			// New rows always start as unreported, and _id is assigned by autoincrement.
			cv.put(IS_POST, 0);
			
			db.insert(TABLE_NAME_CRASH_ERROR, null, cv);
			Log.v(TAG, "DB inserting success");
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "insertMusicError() error!");
		}
	}

	/**
	 * 尚未上报的记录
	 */
	public List<LogreportErrorBean> listUncommitted() {
		return list(0);
	}

	/**
	 * Needs at least one id, because buildIn throws on an empty array.
	 */
	public void updateTocommitted(Integer... ids) {
		update(1, ids);

	}

	/**
	 * 修改状态属性
	 * 
	 * @param isPost
	 * @param ids
	 *            _id(s)
	 */
	public void update(int isPost, Integer... ids) {
		SQLiteDatabase sqliteDb = this.getWritableDatabase();
		sqliteDb.beginTransaction();
		try {
			String params = buildIn(ids);

			// update 数据库 ispost
			Log.e(TAG, "params-->" + params);
			// Only ispost is bound as a parameter; the ids are spliced into the SQL text as
			// integers from buildIn. If anything throws, endTransaction runs without
			// setTransactionSuccessful, so the change is rolled back.
			sqliteDb.execSQL("update " + TABLE_NAME_CRASH_ERROR + " set "
					+ IS_POST + " = ? where _id in (" + params + ")",
					new Object[] { isPost });


			sqliteDb.setTransactionSuccessful();
		} finally {
			sqliteDb.endTransaction();
		}
	}

	/**
	 * 按上报状态获取数据
	 * 
	 * @param isPost
	 */
	private List<LogreportErrorBean> list(int isPost) {
		List<LogreportErrorBean> list = new ArrayList<LogreportErrorBean>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;
		try {
			// The query has no ORDER BY, so rows come in SQLite's own order; the ispost value is
			// not copied into the beans.
			String sql = "select * from " + TABLE_NAME_CRASH_ERROR
					+ " where ispost = " + isPost;
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// 根据列名取得列的索引
					String errorCode = cursor.getString(cursor
							.getColumnIndexOrThrow(ERRORCODE));
					String phoneNumber = cursor.getString(cursor
							.getColumnIndexOrThrow(PHONENUMBER));
					String crashLog = cursor
							.getString(cursor.getColumnIndexOrThrow(CRASHLOG));
					String time = cursor.getString(cursor
							.getColumnIndexOrThrow(MUSICDOWNERROR_NOWDATE));
					int id = cursor.getInt(cursor
							.getColumnIndexOrThrow(MUSICDOWNERROR_ID));

					// 实例一个对象来保存信息
					LogreportErrorBean meb = new LogreportErrorBean();
					// The integer _id is kept as a string; LogreportHandler parses it back with
					// Integer.parseInt before marking the row.
					meb.setId(String.valueOf(id));
					meb.setErrorCode(errorCode);
					meb.setCrashLog(crashLog);
					meb.setPhoneNumber(phoneNumber);
					meb.setTimeStamp(time);

					list.add(meb);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	/**
	 * 构造 sql in 子句中以逗号分隔的id列表
	 * 
	 * @param ids
	 */
	public String buildIn(Integer... ids) {
		StringBuffer idList = new StringBuffer();
		int size = ids.length;
		for (int i = 0; i < size; i++) {
			idList.append(ids[i].intValue()).append(",");
		}
		// Drops the trailing comma: ids 3 and 7 give "3,7," and then "3,7". With no ids the index
		// is -1 and deleteCharAt throws; a null element throws on intValue.
		idList.deleteCharAt(idList.length() - 1);
		return idList.toString();
	}

}

/*
 * Keeps the app's local SQLite data behind one DBHelper, which creates the six tables the first
 * time the database is opened and drops and rebuilds them all when the version rises. Warnings are
 * appended as one row per pushed alarm and read back in the order they were inserted, so the
 * number of rows for a gateway, device type or device is its badge count. Hints, alarm records,
 * device types and states are written with CONFLICT_REPLACE, keyed by their primary key. Each
 * method asks the helper for the database, so on a fresh install the first call is the one that
 * runs onCreate.
 */
package com.elvavik.fractalia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvavik.fractalia.entity.Alert;
import com.elvavik.fractalia.entity.DeviceTypeList;
import com.elvavik.fractalia.entity.GWStatus;
import com.elvavik.fractalia.entity.Hint;
import com.elvavik.fractalia.entity.Warning;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local database: pushed alarms (one row each, counted for the badges), pushed hints,
 * the cached alarm records, the device types, remembered states by key and the language chosen
 * per gateway.
 */
public class DBManager {

	private DBHelper helper;

	public DBManager(Context context) {
		helper = new DBHelper(context);
	}

	/** 保存一条推送的报警 */
	public void insertWarning(Warning warning) {
		ContentValues values = new ContentValues();
		values.put("gwid", warning.getGwid());
		values.put("deviceno", warning.getDeviceno());
		values.put("deviceid", warning.getDeviceid());
		values.put("typeno", warning.getTypeno());
		// No conflict rule is used here because the key is the autoincrement _id, so a second push
		// for the same device adds a row and the count grows.
		helper.getWritableDatabase().insert("warning", null, values);
	}

	/** 某个网关的所有报警 */
	public List<Warning> getWarnings(String gwid) {
		return queryWarnings("gwid = ?", new String[] { gwid });
	}

	/**
	 * The alarms of a gateway's device type (gwid, deviceno), or of one device when a third
	 * argument (deviceid) is given.
	 */
	public List<Warning> getWarningsByArgs(String... args) {
		String selection = "gwid = ? AND deviceno = ?";
		// With two arguments the query matches one device type on a gateway, and a third narrows
		// it to one device. For example, ("g1", "05") returns every alarm of type 05 on g1, and
		// ("g1", "05", "7") returns only device 7's. Arguments bind in order, so pass them as
		// gwid, deviceno, deviceid.
		if (args.length > 2) {
			selection += " AND deviceid = ?";
		}
		return queryWarnings(selection, args);
	}

	/** 删除某个网关的所有报警 */
	public void deleteWaring(String gwid) {
		helper.getWritableDatabase().delete("warning", "gwid = ?", new String[] { gwid });
	}

	/** 删除某个设备的报警 */
	public void deleteWaringById(String gwid, String deviceno, String deviceid) {
		// Deletes every row of that one device at once, so its count drops to zero while other
		// devices of the same type keep theirs.
		helper.getWritableDatabase().delete("warning",
				"gwid = ? AND deviceno = ? AND deviceid = ?",
				new String[] { gwid, deviceno, deviceid });
	}

	private List<Warning> queryWarnings(String selection, String[] args) {
		List<Warning> list = new ArrayList<Warning>();
		// Ordering by _id returns rows in insertion order, and the column indexes read below
		// follow the projection's order.
		Cursor c = helper.getReadableDatabase().query("warning",
				new String[] { "gwid", "deviceno", "deviceid", "typeno" },
				selection, args, null, null, "_id");
		while (c.moveToNext()) {
			Warning w = new Warning();
			w.setGwid(c.getString(0));
			w.setDeviceno(c.getString(1));
			w.setDeviceid(c.getString(2));
			w.setTypeno(c.getString(3));
			list.add(w);
		}
		c.close();
		return list;
	}

	/** 保存一条推送的消息 */
	public void insertHint(Hint hint) {
		ContentValues values = new ContentValues();
		values.put("id", hint.getId());
		values.put("gwid", hint.getGwid());
		values.put("gwname", hint.getGwname());
		values.put("type", hint.getType());
		values.put("title", hint.getTitle());
		values.put("content", hint.getContent());
		values.put("publishtime", hint.getPublishtime());
		values.put("extend", hint.getExtend());
		// id is the hint table's primary key, so a push that arrives again with the same id
		// overwrites the stored row instead of adding a second one.
		helper.getWritableDatabase().insertWithOnConflict("hint", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** true when no hint with this id is stored yet */
	public boolean msgId(String id) {
		Cursor c = helper.getReadableDatabase().query("hint", new String[] { "id" },
				"id = ?", new String[] { id }, null, null, null);
		boolean isNew = c.getCount() == 0;
		c.close();
		return isNew;
	}

	/** 缓存一条报警记录（同 id 覆盖） */
	public void insertAlert(Alert alert) {
		ContentValues values = new ContentValues();
		values.put("id", alert.getId());
		values.put("title", alert.getTitle());
		values.put("content", alert.getContent());
		values.put("publishtime", alert.getPublishtime());
		helper.getWritableDatabase().insertWithOnConflict("warning_list", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** 缓存的报警记录，按服务器的顺序，最新的在前 */
	public List<Alert> getAlerts() {
		List<Alert> list = new ArrayList<Alert>();
		Cursor c = helper.getReadableDatabase().query("warning_list",
				new String[] { "id", "title", "content", "publishtime" },
				null, null, null, null, "publishtime DESC, CAST(id AS INTEGER) DESC");
		while (c.moveToNext()) {
			Alert a = new Alert();
			a.setId(c.getString(0));
			a.setTitle(c.getString(1));
			a.setContent(c.getString(2));
			a.setPublishtime(c.getString(3));
			list.add(a);
		}
		c.close();
		return list;
	}

	/** 保存设备类型（同 deviceno 覆盖） */
	public void insertDeviceType(DeviceTypeList type) {
		ContentValues values = new ContentValues();
		values.put("deviceno", type.getDeviceno());
		values.put("devicename", type.getDeviceName());
		values.put("imgid", type.getImgid());
		values.put("devicealarmnum", type.getDevicealarmnum());
		helper.getWritableDatabase().insertWithOnConflict("device_type", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** 保存一个状态（同键覆盖） */
	public void insertGWStatus(GWStatus status) {
		ContentValues values = new ContentValues();
		values.put("gwid", status.getGwid());
		values.put("status", status.getStatus());
		values.put("time", status.getTime());
		helper.getWritableDatabase().insertWithOnConflict("gw_status", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The state saved under this key; an empty GWStatus when there is none. */
	public GWStatus getGWStatus(String gwid) {
		GWStatus status = new GWStatus();
		Cursor c = helper.getReadableDatabase().query("gw_status",
				new String[] { "gwid", "status", "time" },
				"gwid = ?", new String[] { gwid }, null, null, null);
		// gwid is the primary key, so at most one row matches. When none matches, the returned
		// object keeps null fields, so callers must test its fields, not the object, for null.
		if (c.moveToFirst()) {
			status.setGwid(c.getString(0));
			status.setStatus(c.getString(1));
			status.setTime(c.getString(2));
		}
		c.close();
		return status;
	}

	/** The language option chosen for this gateway, or null when none. */
	public String getLanguage(String gwid) {
		String language = null;
		Cursor c = helper.getReadableDatabase().query("language",
				new String[] { "language" },
				"gwid = ?", new String[] { gwid }, null, null, null);
		if (c.moveToFirst()) {
			language = c.getString(0);
		}
		c.close();
		return language;
	}

	/** 清空一张表 */
	public void clearTable(String table) {
		// The name goes into the SQL unchanged, so it must be one of the tables made in onCreate.
		// With no where clause every row is removed, but the table stays.
		helper.getWritableDatabase().delete(table, null, null);
	}

	/** 数据库的建表 */
	private static class DBHelper extends SQLiteOpenHelper {

		private static final String DATABASE_NAME = "zksmart.db";
		/**
		 * SQLiteOpenHelper compares this with the version stored in the file, and raising it runs
		 * onUpgrade on the next open.
		 */
		private static final int DATABASE_VERSION = 1;

		DBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// 推送的报警，每行一条（角标计数）
			db.execSQL("CREATE TABLE warning (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " gwid TEXT, deviceno TEXT, deviceid TEXT, typeno TEXT)");
			// 推送的消息
			db.execSQL("CREATE TABLE hint (id INTEGER PRIMARY KEY, gwid TEXT, gwname TEXT,"
					+ " type TEXT, title TEXT, content TEXT, publishtime TEXT, extend TEXT)");
			// 报警记录缓存
			db.execSQL("CREATE TABLE warning_list (id TEXT PRIMARY KEY, title TEXT,"
					+ " content TEXT, publishtime TEXT)");
			// 设备类型
			db.execSQL("CREATE TABLE device_type (deviceno TEXT PRIMARY KEY, devicename TEXT,"
					+ " imgid INTEGER, devicealarmnum TEXT)");
			// 状态：键 -> 状态、时间
			db.execSQL("CREATE TABLE gw_status (gwid TEXT PRIMARY KEY, status TEXT, time TEXT)");
			// 每个网关选中的语言
			db.execSQL("CREATE TABLE language (gwid TEXT PRIMARY KEY, language TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// 旧表丢弃后重建
			String[] tables = { "warning", "hint", "warning_list", "device_type", "gw_status", "language" };
			for (String table : tables) {
				// IF EXISTS lets the drop pass for a table the file lacks, and rebuilding through
				// onCreate keeps one schema definition; every stored row is lost.
				db.execSQL("DROP TABLE IF EXISTS " + table);
			}
			onCreate(db);
		}
	}
}

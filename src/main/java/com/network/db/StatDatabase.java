/*
 * Stores usage statistics in SQLite through StatDbHelper: app runs, events, activity visits, base
 * device info and a monthly upload quota. getInstance hands out one shared object. Every instance
 * method is synchronized on it and opens, uses and closes its own database handle, so no
 * connection is held between calls. Record inserts are skipped once the file exceeds 5 MB, and
 * trimTables or clearAll free space. All exceptions are caught and discarded, so callers see an
 * empty list, null or an unchanged table rather than an error.
 */
package com.network.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.network.model.ActivityRecord;
import com.network.model.BaseInfoRecord;
import com.network.model.BaseRecord;
import com.network.model.EventRecord;
import com.network.model.UploadQuota;
import com.network.stat.NetStat;
import com.network.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有的数据库操作都在这里
 */
public final class StatDatabase {
	/**
	 * Built once, using the context from the first getInstance call. Contexts passed in later
	 * calls are ignored.
	 */
	private static StatDatabase instance;

	private StatDbHelper dbHelper;
	private Context context;
	private StatDatabase(Context context) {
		this.context = context;
		dbHelper = new StatDbHelper(context);
	}

	/**
	 * Serialises the null check and the construction, so two threads calling getInstance at once
	 * cannot create two objects.
	 */
	private static Object lock = new Object();
	public static StatDatabase getInstance(Context ctx) {
		synchronized (lock) {
			if (instance == null) {
				instance = new StatDatabase(ctx);
				}
			return instance;
		}
	}

	/** 生成删除指定表中最近1000条记录的SQL */
	private static String buildTrimSql(String tableName) {
		StringBuilder builder = new StringBuilder();
		builder.append("delete from ");
		builder.append(tableName);
		builder.append(" where _id in (select _id from ");
		builder.append(tableName);
		// The subquery sorts by _id descending. With ids 1 to 1500 it picks 501 to 1500, and the
		// delete removes those, leaving 1 to 500. A table with 1000 rows or fewer is emptied
		// completely.
		builder.append(" order by  _id desc  limit " + 1000
				+ ")");
		return builder.toString();
	}

	/** 数据库大小是否超过5MB */
	private static boolean isDatabaseOversized(SQLiteDatabase db) {
		long pageSize = db.getPageSize();
		// 5242880 is 5 × 1024 × 1024 bytes, compared against page_count × page_size. With
		// 4096-byte pages, the database counts as oversized above 1280 pages.
		long maxSize = 5242880L;
		Cursor cur = db.rawQuery("pragma page_count", null);
		long pageCount = 0;
		if (cur.moveToNext()) {
			pageCount = cur.getLong(0);
		}
		boolean oversized = (pageCount > 0) && ((pageCount * pageSize) > maxSize);
		cur.close();
		return oversized;
	}

	/** 清空除基本信息表外所有表的记录 */
	public final synchronized void clearAll() {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			db.delete("app_use_table", null, null);
			db.delete("event_action_table", null, null);
			db.delete("activity_action_table", null, null);
			db.delete("flow_action_table", null, null);
			db.delete("flow_limit", null, null);
			// Without this mark, endTransaction rolls back. An exception in any one delete
			// therefore leaves all five tables unchanged.
			db.setTransactionSuccessful();
		} catch (Exception e) {

		} finally {
			// db is null only when opening failed, and in that case no transaction was started.
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/** 删除各表中最近的1000条记录 */
	public final synchronized void trimTables() {
		SQLiteDatabase db = null;
		try {
			String sql = null;
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			// flow_limit is not trimmed here, so the stored quota survives a trim. clearAll does
			// delete it.
			sql = buildTrimSql("app_use_table");
			db.execSQL(sql);
			sql = buildTrimSql("event_action_table");
			db.execSQL(sql);
			sql = buildTrimSql("activity_action_table");
			db.execSQL(sql);
			sql = buildTrimSql("flow_action_table");
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	public final synchronized void insertEventAction(EventRecord eventAction) {
		SQLiteDatabase db = null;
		ContentValues values = new ContentValues();
		values.put("event_id", eventAction.eventId);
		values.put("otherMsg", eventAction.otherMsg);
		values.put("create_time", eventAction.createTime);
		values.put("subEvent", eventAction.subEvent);
		try {
			db = dbHelper.getWritableDatabase();
			// Once the file is over the limit, the record is dropped without any signal to the
			// caller. Only trimTables or clearAll delete rows to bring the size back down.
			if (!isDatabaseOversized(db)) {
				db.insert("event_action_table", "", values);
			}
		} catch (SQLiteException e) {
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public final synchronized void insertAppUse(BaseRecord appUse) {
		SQLiteDatabase db = null;
		ContentValues values = new ContentValues();

		// The app_use_table columns are written by name here but read back by position in
		// getAppUseRecords. That works because the positions match the CREATE TABLE order in
		// StatDbHelper.
		values.put("runStartTime", appUse.runStartTime);
		values.put("runEndTime", appUse.runEndTime);
		values.put("access_type", appUse.internetAssertType);
		values.put("transmit_bytes", appUse.upFlow);
		values.put("receive_bytes", appUse.downFlow);
		try {
			db = dbHelper.getWritableDatabase();
			if (!isDatabaseOversized(db)) {
				db.insert("app_use_table", "", values);
			}
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public final synchronized void insertActivityAction(
			ActivityRecord activityAction) {
		SQLiteDatabase db = null;
		ContentValues values = new ContentValues();
		values.put("activity_name",
				activityAction.activity);
		values.put("starttime", activityAction.startTime);
		values.put("endtime", activityAction.endTime);
		try {
			db = dbHelper.getWritableDatabase();
			if (!isDatabaseOversized(db)) {
				db.insert("activity_action_table", "", values);
			}
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public final synchronized List getAppUseRecords() {

		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<BaseRecord> ret = new ArrayList<BaseRecord>();

		// 当前这次运行的记录
		BaseRecord o = new BaseRecord();
		// The first element is a record for the current run, built from NetStat.startTime and the
		// active network type, with an empty runEndTime and runFlag 1. It is added before the
		// query, so it is still returned if the query fails.
		o.internetAssertType = NetworkUtil.activeNetworkType(context);
		o.runStartTime = NetStat.startTime;
		o.runEndTime = "";
		o.runFlag = 1;
		ret.add(o);
		try {
			db = dbHelper.getReadableDatabase();
			// Newest rows come first, capped at 1000, so the returned list can hold up to 1001
			// entries including the current-run record.
			cursor = db.query("app_use_table", null, null,
					null, null, null, " _id desc ",
					"1000");
			while (cursor.moveToNext()) {
				BaseRecord record = new BaseRecord();
				long id = cursor.getLong(cursor.getColumnIndex("_id"));
				// Positions 1 to 5 are runStartTime, runEndTime, access_type, transmit_bytes and
				// receive_bytes, in schema order. Reordering the table columns would silently swap
				// these fields.
				record.runStartTime = cursor.getString(1);
				record.runEndTime = cursor.getString(2);
				record.internetAssertType = cursor.getString(3);
				record.upFlow = cursor.getLong(4);
				record.downFlow = cursor.getLong(5);
				ret.add(record);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return ret;
	}

	public final synchronized List getActivityActions() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<ActivityRecord> ret = new ArrayList<ActivityRecord>();
		try {
			db = dbHelper.getReadableDatabase();
			// Columns are looked up by name with getColumnIndex, so this read does not depend on
			// column order in the table.
			cursor = db.query("activity_action_table", new String[] {
					"_id", "activity_name",
					"starttime",
					"endtime" }, null, null, null, null,
					" _id desc ", "1000");
			while (cursor.moveToNext()) {
				ActivityRecord activityRecord = new ActivityRecord();
				long id = cursor.getLong(cursor.getColumnIndex("_id"));
				activityRecord.activity = cursor.getString(cursor
						.getColumnIndex("activity_name"));
				activityRecord.startTime = cursor
						.getString(cursor
								.getColumnIndex("starttime"));
				activityRecord.endTime = cursor.getString(cursor
						.getColumnIndex("endtime"));
				ret.add(activityRecord);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return ret;
	}

	public final synchronized List getEventActions() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<EventRecord> ret = new ArrayList<EventRecord>();
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.query("event_action_table", new String[] {
					"_id",
					"event_id",
					"otherMsg",
					"create_time",
					"subEvent" }, null, null, null, null,
					" _id desc ", "1000");
			while (cursor.moveToNext()) {
				EventRecord eventRecord = new EventRecord();
				long id = cursor.getLong(cursor.getColumnIndex("_id"));
				eventRecord.eventId = cursor.getString(cursor
						.getColumnIndex("event_id"));
				eventRecord.otherMsg = cursor.getString(cursor
						.getColumnIndex("otherMsg"));
				eventRecord.createTime = cursor.getString(cursor
						.getColumnIndex("create_time"));
				eventRecord.subEvent = cursor.getString(cursor
						.getColumnIndex("subEvent"));
				ret.add(eventRecord);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return ret;
	}

	public final synchronized void insertBaseInfo(BaseInfoRecord info) {
		SQLiteDatabase db = null;
		ContentValues values = new ContentValues();
		values.put("appid", info.appId);
		values.put("IMSI", info.imsi);
		values.put("IMEI", info.imei);
		values.put("model", info.model);
		values.put("clientOsVersion", info.osVersion);
		values.put("pixel", info.pixel);
		values.put("appVersion", info.appVersion);
		values.put("reportTime", info.reportTime);
		values.put("reportPeroid", info.reportPeriod);
		values.put("MAX_SEND_FLOW", info.maxSendFlow);
		try {
			db = dbHelper.getWritableDatabase();
			// There is no size check and no check for an existing row, so each call adds a row.
			// getBaseInfo reads only the first row returned, while updateBaseInfo rewrites every
			// row.
			db.insert("base_info_table", "", values);
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public final synchronized BaseInfoRecord getBaseInfo() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		BaseInfoRecord ret = null;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.query("base_info_table", null, null,
					null, null, null, null);
			if (cursor.moveToNext()) {
				BaseInfoRecord record = new BaseInfoRecord();
				// Positions 1 to 10 follow base_info_table's columns after _id. appId is read with
				// getShort, so larger stored values do not round-trip intact.
				record.appId = cursor.getShort(1);
				record.imsi = cursor.getString(2);
				record.imei = cursor.getString(3);
				record.model = cursor.getString(4);
				record.osVersion = cursor.getString(5);
				record.pixel = cursor.getString(6);
				record.appVersion = cursor.getString(7);
				record.reportTime = cursor.getLong(8);
				record.reportPeriod = cursor.getLong(9);
				record.maxSendFlow = cursor.getLong(10);
				ret = record;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		// The result is null when the table is empty or the read failed, so callers cannot tell
		// those two cases apart.
		return ret;
	}

	public final synchronized void updateBaseInfo(BaseInfoRecord info) {
		SQLiteDatabase db = null;
		ContentValues values = new ContentValues();
		values.put("IMSI", info.imsi);
		values.put("appVersion", info.appVersion);
		values.put("reportTime", info.reportTime);
		values.put("reportPeroid", info.reportPeriod);
		values.put("MAX_SEND_FLOW", info.maxSendFlow);
		try {
			db = dbHelper.getWritableDatabase();
			// With no where clause, every row is updated. Only these five columns change; appid,
			// IMEI, model, clientOsVersion and pixel keep their inserted values.
			db.update("base_info_table", values, null, null);
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public final synchronized void insertFlowLimit(UploadQuota info) {
		SQLiteDatabase db = null;
		ContentValues values = new ContentValues();
		values.put("month", info.month);
		values.put("flow", info.bytesUsed);
		try {
			db = dbHelper.getWritableDatabase();
			// Each call adds a row, while getFlowLimit reads one row and updateFlowLimit changes
			// all rows. Inserting only when getFlowLimit returns null, and updating otherwise,
			// keeps the table to a single row.
			db.insert("flow_limit", "", values);
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public final synchronized UploadQuota getFlowLimit() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		UploadQuota ret = null;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db
					.query("flow_limit", new String[] {
							"month",
							"flow" }, null, null, null,
							null, null);
			// Only the first row is used. The query has no ORDER BY, so SQLite does not guarantee
			// which row comes first if several exist.
			if (cursor.moveToNext()) {
				UploadQuota quota = new UploadQuota();
				quota.month = cursor.getInt(0);
				quota.bytesUsed = cursor.getLong(1);
				ret = quota;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return ret;
	}

	public final synchronized void updateFlowLimit(UploadQuota info) {
		SQLiteDatabase db = null;
		ContentValues values = new ContentValues();
		values.put("month", info.month);
		values.put("flow", info.bytesUsed);
		try {
			db = dbHelper.getWritableDatabase();
			db.update("flow_limit", values, null, null);
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

}

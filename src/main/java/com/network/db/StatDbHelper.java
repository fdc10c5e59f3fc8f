/*
 * Defines the netstat.db schema that StatDatabase uses: six tables, each with an autoincrement _id
 * followed by columns declared BLOB. Because of that declared type, SQLite keeps whatever value
 * type is bound, so strings and numbers written by StatDatabase come back as the same types. On
 * upgrade, every table is dropped, along with a stat_table that onCreate never creates, and the
 * schema is rebuilt, so all stored statistics are lost.
 */
package com.network.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class StatDbHelper extends SQLiteOpenHelper {

	public StatDbHelper(Context context) {
		// Version 4. Opening an existing older file runs onUpgrade, which wipes and recreates
		// every table.
		super(context, "netstat.db", null,
				4);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {

		// StatDatabase reads base_info_table and app_use_table by column position. Columns in
		// these two tables must keep their current order, or reads will fill the wrong fields.
		db.execSQL("CREATE TABLE base_info_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, appid BLOB,IMSI BLOB,IMEI BLOB,model BLOB,clientOsVersion BLOB,pixel BLOB,appVersion BLOB,reportTime BLOB,reportPeroid BLOB,MAX_SEND_FLOW BLOB)");
		db.execSQL("CREATE TABLE flow_action_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, receive_bytes BLOB,transmit_bytes BLOB,run_time BLOB,access_type BLOB,flow_Type BLOB)");
		db.execSQL("CREATE TABLE event_action_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id BLOB,otherMsg BLOB,create_time BLOB,subEvent BLOB)");

		db.execSQL("CREATE TABLE activity_action_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, activity_name BLOB,starttime BLOB,endtime BLOB)");

		db.execSQL("CREATE TABLE app_use_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, runStartTime BLOB,runEndTime BLOB,access_type BLOB,transmit_bytes BLOB,receive_bytes BLOB)");
		
		db.execSQL("CREATE TABLE flow_limit(_id INTEGER PRIMARY KEY AUTOINCREMENT, month BLOB,flow BLOB)");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// stat_table is dropped even though onCreate does not define it, so a file created with an
		// older schema is left without it.
		db.execSQL("DROP TABLE IF EXISTS stat_table");
		db.execSQL("DROP TABLE IF EXISTS base_info_table");
		db.execSQL("DROP TABLE IF EXISTS flow_action_table");
		db.execSQL("DROP TABLE IF EXISTS event_action_table");
		db.execSQL("DROP TABLE IF EXISTS activity_action_table");
		db.execSQL("DROP TABLE IF EXISTS app_use_table");
		db.execSQL("DROP TABLE IF EXISTS flow_limit");
		onCreate(db);
	}
}

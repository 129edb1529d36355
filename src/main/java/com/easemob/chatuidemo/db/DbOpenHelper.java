/*
 * Opens the invitations database at version 1, or creates it; on first creation it makes the
 * invitation table and a one-row table for the unread count.
 */
package com.easemob.chatuidemo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 申请与通知库：表 new_friends_msgs 和 unread_msg_count
 */
public class DbOpenHelper extends SQLiteOpenHelper {

	public DbOpenHelper(Context context) {
		super(context, "invitations.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table new_friends_msgs(id integer primary key autoincrement, fromname text, message text)");
		db.execSQL("create table unread_msg_count(count integer)");
		// Seeds the single counter row, so later updates without a where clause always have
		// exactly one row to change.
		db.execSQL("insert into unread_msg_count values(0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

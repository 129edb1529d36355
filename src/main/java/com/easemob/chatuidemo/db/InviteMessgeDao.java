/*
 * Reads and writes the invitation database through DbOpenHelper: getMessagesList turns the stored
 * rows into InviteMessage objects, and saveUnreadMessageCount overwrites the counter.
 */
package com.easemob.chatuidemo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.chatuidemo.domain.InviteMessage;

import java.util.ArrayList;
import java.util.List;

public class InviteMessgeDao {

	private DbOpenHelper dbHelper;

	public InviteMessgeDao(Context context) {
		dbHelper = new DbOpenHelper(context);
	}

	public List<InviteMessage> getMessagesList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<InviteMessage> msgs = new ArrayList<InviteMessage>();
		// Ordering by the autoincrement id returns invitations in insertion order; column 0 is the
		// sender and column 1 the text, matching the reads below.
		Cursor cursor = db.rawQuery("select fromname, message from new_friends_msgs order by id", null);
		while (cursor.moveToNext()) {
			InviteMessage msg = new InviteMessage();
			msg.setFrom(cursor.getString(0));
			msg.setMessage(cursor.getString(1));
			msgs.add(msg);
		}
		cursor.close();
		return msgs;
	}

	public void saveUnreadMessageCount(int count) {
		// With no where clause this updates every row, which is the single row DbOpenHelper
		// seeded.
		dbHelper.getWritableDatabase().execSQL("update unread_msg_count set count = ?", new Object[] { count });
	}
}

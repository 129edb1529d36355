/*
 * Checks the invitations screen against the DbOpenHelper database. The screen starts empty, then
 * lists two inserted rows in insertion order and resets the unread count to 0. It must redraw its
 * adapter when the refresh broadcast arrives, finish on back, and leave no receiver registered
 * once destroyed.
 */
package com.easemob.chatuidemo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.obvato.zhongyou.R;

import com.easemob.chatuidemo.db.DbOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NewFriendsMsgActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final Intent refresh = new Intent("com.test.refreshnick");

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsStoredInvitationsAndResetsUnreadCount() {
		// A first launch with no rows must show an empty list; it is torn down fully before the
		// data changes.
		ActivityController<NewFriendsMsgActivity> empty = Robolectric.buildActivity(NewFriendsMsgActivity.class).setup();
		assertEquals(0, ((ListView) empty.get().findViewById(R.id.list)).getAdapter().getCount());
		empty.pause().stop().destroy();

		// Rows are written through a separate helper on the same database file, so the screen sees
		// them on its next launch.
		SQLiteDatabase db = new DbOpenHelper(app).getWritableDatabase();
		db.execSQL("insert into new_friends_msgs(fromname, message) values(?, ?)", new Object[] { "alice", "加个好友" });
		db.execSQL("insert into new_friends_msgs(fromname, message) values(?, ?)", new Object[] { "bob", "入群申请" });
		db.execSQL("update unread_msg_count set count = ?", new Object[] { 2 });

		ActivityController<NewFriendsMsgActivity> controller = Robolectric.buildActivity(NewFriendsMsgActivity.class).setup();
		NewFriendsMsgActivity activity = controller.get();
		ListView list = (ListView) activity.findViewById(R.id.list);
		ListAdapter adapter = list.getAdapter();
		assertEquals(2, adapter.getCount());
		View second = adapter.getView(1, null, list);
		assertEquals("bob", text(second, android.R.id.text1));
		assertEquals("入群申请", text(second, android.R.id.text2));
		assertEquals("alice", text(adapter.getView(0, null, list), android.R.id.text1));

		Cursor count = db.rawQuery("select count from unread_msg_count", null);
		count.moveToFirst();
		// Opening the screen must have written 0 over the 2 set above.
		assertEquals(0, count.getInt(0));
		count.close();

		final boolean[] redrawn = { false };
		// The observer records notifyDataSetChanged, which the refresh broadcast is expected to
		// trigger.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				redrawn[0] = true;
			}
		});
		app.sendBroadcast(refresh);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(redrawn[0]);

		activity.findViewById(R.id.back).performClick();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		// When no receiver is left for the refresh action, the screen has unregistered it on
		// destroy.
		assertTrue(shadowOf(app).getReceiversForIntent(refresh).isEmpty());
	}
}

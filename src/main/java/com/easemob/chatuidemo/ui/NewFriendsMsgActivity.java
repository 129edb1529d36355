/*
 * Lists stored invite messages and marks them as seen by saving an unread count of zero. It
 * redraws the list whenever a broadcast with a fixed action arrives. onCreate registers the
 * receiver that triggers the redraw and onDestroy unregisters it, so the two calls pair over the
 * activity's life.
 */
package com.easemob.chatuidemo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import cn.obvato.zhongyou.R;

import com.easemob.chatuidemo.adapter.NewFriendsMsgAdapter;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.domain.InviteMessage;

import java.util.List;

/**
 * 申请与通知
 */
public class NewFriendsMsgActivity extends BaseActivity {
	private ListView listView;
	NewFriendsMsgAdapter adapter;
	private ReBroadcast reBroadcast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_new_friends_msg);
		//设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		listView = (ListView) findViewById(R.id.list);

		// Messages are read once here; later broadcasts redraw this same list object and never
		// query the store again.
		InviteMessgeDao dao = new InviteMessgeDao(this);
		List<InviteMessage> msgs = dao.getMessagesList();
		
		adapter = new NewFriendsMsgAdapter(this, 1, msgs);
		listView.setAdapter(adapter);
		
		// Runs only after the messages are loaded, so the count is cleared once the list has been
		// shown.
		dao.saveUnreadMessageCount(0);
		regiestReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration made in onCreate; without it the receiver would stay registered
		// past the activity.
		unregisterReceiver(reBroadcast);
	}

	/**
	 * 注册广播接收者
	 */
	private void regiestReceiver() {
		reBroadcast = new ReBroadcast();
		// Only intents whose action equals this exact string reach the receiver.
		IntentFilter filter = new IntentFilter("com.test.refreshnick");
		registerReceiver(reBroadcast, filter);
	}

	@Override
	public void back(View view) {
		finish();
	}

	/**
	 * 广播接收者
	 *
	 */
	class ReBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Rebuilds rows from the list the adapter already holds; new messages appear only if
			// that list object itself has changed.
			adapter.notifyDataSetChanged();
		}
	}
}

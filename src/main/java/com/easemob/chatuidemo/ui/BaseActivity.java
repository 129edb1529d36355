/*
 * Base screen whose back method can be bound to a view's click to finish the activity.
 */
package com.easemob.chatuidemo.ui;

import android.app.Activity;
import android.view.View;

public class BaseActivity extends Activity {

	/**
	 * 返回
	 */
	public void back(View view) {
		finish();
	}
}

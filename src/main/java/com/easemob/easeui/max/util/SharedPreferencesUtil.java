/*
 * Opens the app-private preferences file named config when constructed and keeps it in sp.
 */
package com.easemob.easeui.max.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

	private SharedPreferences sp;

	public SharedPreferencesUtil(Context context) {
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}
}

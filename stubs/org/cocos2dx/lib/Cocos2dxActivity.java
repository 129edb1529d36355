/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity, which no registry serves. It is not the
 * engine: it renders nothing and runs no Lua. Like the engine, it loads the game's native library
 * when it is created; here that library is the C stand-in stubs/cocos2dlua.c.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The library name is fixed here, while the engine reads it from the manifest's
		// android.app.lib_name meta-data.
		System.loadLibrary("cocos2dlua");
	}
}

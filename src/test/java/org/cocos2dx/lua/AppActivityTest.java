/*
 * Checks that the application is MyApplication, that the launcher intent opens AppActivity, and
 * that setting it up creates the ManmanAppDownload folder reported by XFilePicker. It also checks
 * which file types openFile hands to a viewer and reads a nickname from the native library that
 * the activity loads.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.download.file.MyApplication;
import com.easemob.easeui.utils.FSdkManagerNew;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	@Test
	public void launcherStartsAndReadiesTheDownloadFolder() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MyApplication);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());

		Robolectric.buildActivity(AppActivity.class, launch).setup();

		File dir = new File(Environment.getExternalStorageDirectory(), "ManmanAppDownload");
		assertTrue(dir.isDirectory());
		// The directory ends with "/", so callers append file names directly, as the openFile
		// calls below do.
		assertEquals(dir.getPath() + "/", XFilePicker.getManmanAppDownloadDir());
	}

	@Test
	public void openFileStartsAViewerForKnownTypesOnly() {
		AppActivity activity = Robolectric.setupActivity(AppActivity.class);
		String dir = XFilePicker.getManmanAppDownloadDir();

		XFilePicker.openFile(dir + "a.pdf", ".pdf");
		Intent pdf = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pdf.getAction());
		assertEquals("application/pdf", pdf.getType());
		assertEquals(Uri.fromFile(new File(dir + "a.pdf")), pdf.getData());

		XFilePicker.openFile(dir + "b.txt", ".txt");
		assertEquals("text/plain", shadowOf(activity).getNextStartedActivity().getType());

		XFilePicker.openFile(dir + "c.zip", ".zip");
		// .zip has no viewer type, so no intent is started.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// With this check on, starting an intent that no installed activity handles fails; the
		// .doc call must record nothing and must not let that failure escape.
		shadowOf(activity.getApplication()).checkActivities(true);
		XFilePicker.openFile(dir + "d.doc", ".doc");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void nicknameComesFromTheGameNativeLibrary() {
		Robolectric.setupActivity(AppActivity.class);
		// The value comes from native code, so the activity is set up first to load the library.
		assertEquals("player_wx", FSdkManagerNew._getnickname("wx"));
	}
}

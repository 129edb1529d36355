/*
 * Drives UpgradeDialog through a wrapped DownloadManager and the shadow package manager. setUp
 * shows a fresh dialog on a context whose download service is that manager. confirm() starts the
 * download, report() pushes a status through the downloads Uri and drains the main looper, and
 * sign() registers the app's and the APK's signatures. The tests check the request, the progress
 * text, that the install intent appears only when signatures match, and that the caller Handler
 * gets what 1 exactly once.
 */
package com.elneren.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.obvato.zhongyou.R;

import com.download.file.ListViewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Job 15 on Robolectric's DownloadManager and package manager. Robolectric's download cursor
 * names no columns, so the dialog is handed that DownloadManager with its rows copied into a
 * cursor that does, as the system's does, local_uri percent-encoded as the system gives it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeDialogTest {

	/**
	 * The copy in query fills columns by index 0 to 3, so this order fixes each value's position.
	 */
	private static final String[] COLUMNS = { DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
			DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_LOCAL_URI };

	private Activity activity;
	private ShadowDownloadManager downloads;
	/**
	 * Receives the what of every message the dialog sends to the caller Handler.
	 */
	private final List<Integer> told = new ArrayList<Integer>();
	private UpgradeDialog dialog;
	/**
	 * Holds the last request passed to enqueue, so tests can read its URL, type and destination
	 * through its shadow.
	 */
	private DownloadManager.Request enqueued;

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(ListViewActivity.class);
		final DownloadManager manager = new DownloadManager(activity) {
			@Override
			public long enqueue(Request request) {
				// The request is recorded before delegating to super, so the shadow still counts
				// and serves it.
				enqueued = request;
				return super.enqueue(request);
			}

			@Override
			public Cursor query(Query query) {
				Cursor rows = super.query(query);
				MatrixCursor cursor = new MatrixCursor(COLUMNS);
				while (rows.moveToNext()) {
					cursor.addRow(new Object[] { rows.getLong(rows.getColumnIndex(COLUMNS[0])),
							rows.getLong(rows.getColumnIndex(COLUMNS[1])), rows.getInt(rows.getColumnIndex(COLUMNS[2])),
							Uri.fromFile(new File(Uri.parse(rows.getString(rows.getColumnIndex(COLUMNS[3]))).getPath())).toString() });
				}
				// Only the copy is returned, so the source cursor is closed here.
				rows.close();
				return cursor;
			}
		};
		downloads = shadowOf(manager);
		Context context = new ContextWrapper(activity) {
			@Override
			public Object getSystemService(String name) {
				// Only the download service is swapped; every other service still comes from the
				// activity.
				return Context.DOWNLOAD_SERVICE.equals(name) ? manager : super.getSystemService(name);
			}
		};
		Handler caller = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The Handler runs on the main looper, so entries appear only after that looper is
				// idled.
				told.add(msg.what);
			}
		};
		dialog = new UpgradeDialog(context, caller, "app.apk");
		// Showing the dialog here means every test starts with its buttons on screen.
		dialog.show();
	}

	private DownloadManager.Request confirm() {
		dialog.findViewById(R.id.confirm).performClick();
		// Confirming must hide the button panel and enqueue exactly one request.
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.buttonslayout).getVisibility());
		assertEquals(1, downloads.getRequestCount());
		return enqueued;
	}

	/** The download manager reports bytes and status, and notifies the downloads Uri. */
	private void report(DownloadManager.Request request, int status, long bytes, long total) {
		shadowOf(request).setStatus(status);
		shadowOf(request).setBytesSoFar(bytes);
		shadowOf(request).setTotalSize(total);
		// The dialog sees the new row only through observers of this Uri; idling the looper then
		// runs their pending callbacks before the asserts.
		activity.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app is signed with sign, and the downloaded APK with apkSign. */
	private void sign(DownloadManager.Request request, String sign, String apkSign) {
		PackageInfo app = new PackageInfo();
		app.packageName = activity.getPackageName();
		app.signatures = new Signature[] { new Signature(sign) };
		// Installs the app's own package so that its signature can be looked up by package name.
		shadowOf(activity.getPackageManager()).installPackage(app);
		PackageInfo apk = new PackageInfo();
		apk.signatures = new Signature[] { new Signature(apkSign) };
		// The archive info is keyed by the request's destination path, so reading the downloaded
		// file yields apkSign.
		shadowOf(activity.getPackageManager()).setPackageArchiveInfo(shadowOf(request).getDestination().getPath(), apk);
	}

	@Test
	public void confirmDownloadsShowsProgressAndInstallsTheSignedApk() {
		DownloadManager.Request request = confirm();
		// The URL is a fixed base followed by the file name passed to the constructor.
		assertEquals("http://dev.example/school/comm/downloadApk?fileUrl=app.apk", shadowOf(request).getUri().toString());
		assertEquals("application/vnd.android.package-archive", shadowOf(request).getMimeType());
		assertTrue(shadowOf(request).getDestination().getPath().contains("/Download/"));
		// A true result shows that the dialog consumes Back while the download runs.
		assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));

		report(request, DownloadManager.STATUS_RUNNING, 300, 1000);
		// 300 of 1000 bytes gives 30, which shows both in the text and on the progress bar.
		assertEquals("正在更新...(30%)", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
		assertEquals(30, ((ProgressBar) dialog.findViewById(R.id.progress_info)).getProgress());

		sign(request, "cafe", "cafe");
		report(request, DownloadManager.STATUS_SUCCESSFUL, 1000, 1000);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(shadowOf(request).getDestination().getPath(), install.getData().getPath());
		assertEquals("[1]", told.toString());

		// A repeated success report must start no second install and send no second message.
		report(request, DownloadManager.STATUS_SUCCESSFUL, 1000, 1000);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("[1]", told.toString());
	}

	@Test
	public void anApkSignedByAnotherKeyIsNotInstalled() {
		DownloadManager.Request request = confirm();
		// "cafe" and "beef" differ, so the signature check fails.
		sign(request, "cafe", "beef");
		report(request, DownloadManager.STATUS_SUCCESSFUL, 1000, 1000);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void cancelRemovesTheDownloadAndTellsTheCaller() {
		confirm();
		dialog.findViewById(R.id.cancle).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancel must remove the enqueued request and still send what 1 to the caller.
		assertEquals(0, downloads.getRequestCount());
		assertEquals("[1]", told.toString());
	}
}

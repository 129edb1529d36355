/*
 * Drives both download screens end to end. ListViewActivity lists four files, the tapped rows are
 * queued, and its button opens DownLoadManageActivity, whose tasks fetch the files. The
 * http.proxyHost and http.proxyPort properties send every request to a loopback server acting as
 * proxy. That server answers 502 for any other host and serves a body that depends on the name.
 * For the last file it stalls part-way until the test releases it.
 */
package com.download.file;

import static cn.obvato.zhongyou.LocalServer.idleUntil;
import static cn.obvato.zhongyou.LocalServer.respond;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.obvato.zhongyou.R;
import cn.obvato.zhongyou.LocalServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Jobs 2 and 3: the files' host files.example is reached through a proxy on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DownloadScreensTest {

	/**
	 * The names as they appear in the list rows, percent-encoded; the proxy receives the same raw
	 * path.
	 */
	private static final String[] NAMES = { "syys%2FDISC%20zwxl.flv",
			"video%2Fmanman%2FChristmas%2FMerryChristmas.mp4", "video%2Fmanman%2Fsyys%2Fhh.mp4",
			"video%2Fmanman%2Fsyys%2FB2C.mp4" };

	private HttpServer proxy;
	/**
	 * Released by the pause test after its tap, or in tearDown, so a stalled response always ends.
	 */
	private final CountDownLatch resume = new CountDownLatch(1);

	/** The body served for a file: its size follows its name. */
	private static byte[] body(String name) {
		// The size depends on the name: a 20-character name gives 20000 + 2000 = 22000 bytes, so a
		// file saved under the wrong name fails the comparison.
		byte[] b = new byte[20000 + name.length() * 100];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) (i * 31 + name.length());
		}
		return b;
	}

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		proxy = LocalServer.start(exchange -> {
			// Through a proxy the request line holds the full address, so the host can be checked,
			// and the raw path without its leading slash is the file name.
			String name = exchange.getRequestURI().getRawPath().substring(1);
			byte[] b = body(name);
			if (!"files.example".equals(exchange.getRequestURI().getHost())) {
				respond(exchange, 502, new byte[0]);
			} else if (name.equals(NAMES[3])) {
				// sends the first 10 KB, then waits until the test has paused the download
				exchange.sendResponseHeaders(200, b.length);
				OutputStream out = exchange.getResponseBody();
				// The first 10240 bytes are flushed at once, so the task can report progress
				// before the row is tapped.
				out.write(b, 0, 10240);
				out.flush();
				try {
					resume.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				out.write(b, 10240, b.length - 10240);
				exchange.close();
			} else {
				respond(exchange, 200, b);
			}
		});
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
	}

	@After
	public void tearDown() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		resume.countDown();
		proxy.stop(0);
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps the given rows of the download list, then its button, and starts the manager. */
	private static DownLoadManageActivity queueAndOpenManager(int... rows) {
		ListViewActivity activity = Robolectric.setupActivity(ListViewActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.download_listview);
		for (int i = 0; i < NAMES.length; i++) {
			// Checks that the list shows all four names before any row is tapped; the row views
			// are built straight from the adapter.
			assertEquals(NAMES[i], text(row(list, i), R.id.fileName));
		}
		for (int position : rows) {
			list.performItemClick(null, position, position);
		}
		activity.findViewById(R.id.goTo).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DownLoadManageActivity.class.getName(), next.getComponent().getClassName());
		// The started intent is replayed into a manager activity, which reads the queue the taps
		// left in MyApplication.
		return Robolectric.buildActivity(DownLoadManageActivity.class, next).setup().get();
	}

	@Test
	public void managerDownloadsTheQueuedFiles() throws Exception {
		DownLoadManageActivity manager = queueAndOpenManager(0, 2);
		ListView list = (ListView) manager.findViewById(R.id.download_manage_listview);
		assertEquals(2, list.getAdapter().getCount());
		SharedPreferences sp = manager.getSharedPreferences("manman", 0);
		// Waits until both files have preferences entries whose two numbers are equal, which these
		// tests treat as finished.
		idleUntil(() -> sp.getAll().size() == 2 && sp.getAll().values().stream()
				.allMatch(v -> ((String) v).split(",")[0].equals(((String) v).split(",")[1])));

		for (int i = 0; i < 2; i++) {
			String name = NAMES[i * 2];
			byte[] expected = body(name);
			assertArrayEquals(expected, Files.readAllBytes(
					new File(Environment.getExternalStorageDirectory(), "down1/" + name).toPath()));
			assertEquals(expected.length + "," + expected.length, sp.getString(name, null));
			View row = row(list, i);
			assertEquals(name, text(row, R.id.fileName));
			assertEquals(String.valueOf(expected.length), text(row, R.id.fileSize));
			assertEquals(String.valueOf(expected.length), text(row, R.id.downSize));
			// A finished row shows the same number as size and as downloaded size, and its
			// progress bar at 100.
			assertEquals(100, ((ProgressBar) row.findViewById(R.id.filepro)).getProgress());
		}
	}

	@Test
	public void tappingARowPausesItsDownload() throws Exception {
		DownLoadManageActivity manager = queueAndOpenManager(3);
		ListView list = (ListView) manager.findViewById(R.id.download_manage_listview);
		// Waits for the first progress report, so the task is mid-download when the row is tapped.
		idleUntil(() -> !"0".equals(text(row(list, 0), R.id.downSize)));

		// The tap clears isDown on the task, and then the stalled response is released; the task
		// must end with 暂停下载, record the total followed by 0, and leave a partial file.
		list.performItemClick(null, 0, 0);
		resume.countDown();

		assertEquals("暂停下载", manager.taskMap.get(NAMES[3]).get(10, TimeUnit.SECONDS));
		int total = body(NAMES[3]).length;
		assertEquals(total + ",0", manager.getSharedPreferences("manman", 0).getString(NAMES[3], null));
		assertTrue(new File(DownUtil.savePath1, NAMES[3]).length() < total);
	}
}

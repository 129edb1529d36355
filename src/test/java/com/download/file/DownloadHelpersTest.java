/*
 * Exercises DownFileTask and DownUtil against a loopback server. The server serves a fixed
 * 25000-byte pattern, returns only the requested slice when a Range header is sent, and sends an
 * empty reply for /empty. A main-looper handler copies every message the helpers post into
 * messages, so each check first idles the looper. Files are written to a fresh temporary folder
 * for each test.
 */
package com.download.file;

import static cn.obvato.zhongyou.LocalServer.respond;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.obvato.zhongyou.LocalServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Jobs 4 to 7, each run from its call against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DownloadHelpersTest {

	/**
	 * Filled in setUp so that each byte depends on its position; a slice written at the wrong
	 * offset changes the saved content.
	 */
	private static final byte[] DATA = new byte[25000];

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Message> messages = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The copy is needed because the looper recycles a message after dispatch, which would
			// clear its what and data.
			messages.add(Message.obtain(msg));
		}
	};
	private HttpServer server;
	private File dir;

	@Before
	public void setUp() throws Exception {
		for (int i = 0; i < DATA.length; i++) {
			DATA[i] = (byte) (i % 251);
		}
		server = LocalServer.start(exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			if (exchange.getRequestURI().getPath().equals("/empty")) {
				respond(exchange, 200, new byte[0]);
			} else if (range != null) {
				// Turns a header such as bytes=15000-24999 into a start and an inclusive end, so
				// that request gets the 10000 bytes at indexes 15000 to 24999.
				String[] bounds = range.substring("bytes=".length()).split("-");
				respond(exchange, 206, Arrays.copyOfRange(DATA, Integer.parseInt(bounds[0]),
						Integer.parseInt(bounds[1]) + 1));
			} else {
				respond(exchange, 200, DATA);
			}
		});
		dir = Files.createTempDirectory("down").toFile();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private List<Integer> whats() {
		shadowOf(Looper.getMainLooper()).idle();
		List<Integer> whats = new ArrayList<Integer>();
		for (Message msg : messages) {
			whats.add(msg.what);
		}
		return whats;
	}

	private String runTask(String fileName, String url) throws Exception {
		messages.clear();
		DownFileTask task = new DownFileTask(app, dir.getPath(), fileName, handler);
		task.execute(url);
		// Waits for the background result, then idles again so that messages posted just before
		// the task finished are delivered.
		String result = task.get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	@Test
	public void downFileTaskSavesTheFileAndItsRecord() throws Exception {
		assertEquals("下载完成", runTask("a.bin", LocalServer.url(server, "/a.bin")));

		assertArrayEquals(DATA, Files.readAllBytes(new File(dir, "a.bin").toPath()));
		// The last message must have what 1, and the one before it must be a what 3 report with
		// temp and fileSize both at the full length; a smaller temp in the first report shows that
		// progress arrives in steps.
		Message last = messages.get(messages.size() - 1);
		assertEquals(1, last.what);
		Message progress = messages.get(messages.size() - 2);
		assertEquals(3, progress.what);
		assertEquals(DATA.length, progress.getData().getInt("temp"));
		assertEquals(DATA.length, progress.getData().getInt("fileSize"));
		assertTrue(messages.get(0).getData().getInt("temp") < DATA.length);
		SharedPreferences sp = app.getSharedPreferences("manman", Context.MODE_PRIVATE);
		// The task records the file under its name in the manman preferences as two
		// comma-separated numbers, which match once the file is complete.
		assertEquals("25000,25000", sp.getString("a.bin", null));
	}

	@Test
	public void downFileTaskBranches() throws Exception {
		SharedPreferences sp = app.getSharedPreferences("manman", Context.MODE_PRIVATE);
		// An empty address still returns the completion text and records 0,0 for the name.
		assertEquals("下载完成", runTask("none", ""));
		assertEquals("0,0", sp.getString("none", null));

		// An empty body returns 文件为空, creates no file and posts no what 1 message.
		assertEquals("文件为空", runTask("empty", LocalServer.url(server, "/empty")));
		assertFalse(new File(dir, "empty").exists());
		assertFalse(whats().contains(1));

		// A refused connection returns 出错了, posts no completion message and writes no preferences
		// entry.
		assertEquals("出错了", runTask("refused", LocalServer.refusedUrl()));
		assertFalse(whats().contains(1));
		assertFalse(sp.contains("refused"));
	}

	@Test
	public void fileDown1SavesUnderTheLastSegmentWithProgress() throws Exception {
		// fileDown1 names the saved file after the last path segment, so /files/b.bin is saved as
		// b.bin in dir.
		DownUtil.fileDown1(LocalServer.url(server, "/files/b.bin"), dir.getPath(), handler);

		assertArrayEquals(DATA, Files.readAllBytes(new File(dir, "b.bin").toPath()));
		List<Integer> whats = whats();
		// On success the last message has what -1 with the size as a String, and the one before it
		// has what 1 with the size as an Integer.
		assertEquals(Integer.valueOf(-1), whats.get(whats.size() - 1));
		assertEquals("25000", messages.get(whats.size() - 1).obj);
		assertEquals(Integer.valueOf(1), whats.get(whats.size() - 2));
		assertEquals(DATA.length, messages.get(whats.size() - 2).obj);

		messages.clear();
		DownUtil.fileDown1(LocalServer.url(server, "/empty"), dir.getPath(), handler);
		// An empty body posts only what 0, a refused connection only what 2, and an empty address
		// posts nothing at all.
		assertEquals(Arrays.asList(0), whats());
		messages.clear();
		DownUtil.fileDown1(LocalServer.refusedUrl(), dir.getPath(), handler);
		assertEquals(Arrays.asList(2), whats());
		messages.clear();
		DownUtil.fileDown1("", dir.getPath(), handler);
		assertTrue(whats().isEmpty());
	}

	@Test
	public void fileDown2WritesEachRangeInItsPlace() throws Exception {
		String url = LocalServer.url(server, "/c.bin");
		File file = new File(dir, "c.bin");
		// fileDown2 relies on the static fileSize2 and downLoadSize, so both are set first. The
		// ranges 15000 to 24999 and 0 to 14999 are then fetched out of order, and the file must
		// still equal DATA.
		DownUtil.fileSize2 = DATA.length;
		DownUtil.downLoadSize = 0;
		DownUtil.fileDown2(url, file, 15000, DATA.length - 1, handler);
		DownUtil.fileDown2(url, file, 0, 14999, handler);

		assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));
		whats();
		Message last = messages.get(messages.size() - 1);
		// After both ranges the last what 10 message carries 25000, the sum of the 10000-byte and
		// 15000-byte ranges.
		assertEquals(10, last.what);
		assertEquals(DATA.length, last.obj);

		// With fileSize2 at 0, no file is created.
		DownUtil.fileSize2 = 0;
		File none = new File(dir, "none.bin");
		DownUtil.fileDown2(url, none, 0, 99, handler);
		assertFalse(none.exists());
	}

	@Test
	public void storageFolderAndNetworkChecks() {
		// Robolectric starts with no external storage mounted, so the check is false until the
		// state is set to mounted.
		assertFalse(DownUtil.isExistSdCard());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(DownUtil.isExistSdCard());

		// creatDir makes down1 under external storage, and savePath1 and savePath2 both point at
		// it.
		assertTrue(DownUtil.creatDir(DownUtil.path1));
		File down1 = new File(Environment.getExternalStorageDirectory(), "down1");
		assertTrue(down1.isDirectory());
		assertEquals(down1.getAbsolutePath(), DownUtil.savePath1);
		assertEquals(down1.getAbsolutePath(), DownUtil.savePath2);

		network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
		network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
		// The check is true when Wi-Fi is connected even if mobile is not, false when both are
		// disconnected, and false when the mobile entry is missing.
		assertTrue(DownUtil.checkNet(app));
		network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
		assertFalse(DownUtil.checkNet(app));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertFalse(DownUtil.checkNet(app));
	}

	private void network(int type, NetworkInfo.State state) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Registers a fake network entry of the given type and state with the connectivity shadow.
		shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(null, type, 0, true, state));
	}
}

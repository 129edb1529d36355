/*
 * Round-trips one download record through SqliteTools on the Robolectric application context:
 * insert it, test that it exists by file name, read it back as a DownloadFile, then update its
 * state and downloaded size. Lookups go by file name, so "b.mp4" finds nothing both before and
 * after the update.
 */
package com.elneren.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.download.file.mode.DownloadFile;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SqliteToolsTest {

	@Test
	public void recordsAreStoredFoundReadAndUpdated() {
		SqliteTools tools = new SqliteTools(RuntimeEnvironment.getApplication());
		// The arguments are file name, address, total size, state and downloaded size, in the
		// order the getters below confirm.
		assertTrue(tools.insertRecord("a.mp4", "http://files.example/a.mp4", 2048, "wait", 0));

		assertTrue(tools.selectRecord("a.mp4"));
		assertFalse(tools.selectRecord("b.mp4"));

		DownloadFile file = tools.selectRecordInfo("a.mp4").get(0);
		assertEquals("a.mp4", file.getFileName());
		assertEquals("http://files.example/a.mp4", file.getDownLoadAddress());
		assertEquals(2048, file.getFileSize());
		assertEquals("wait", file.getDownloadState());
		assertEquals(0, file.getDownloadSize());

		// The arguments are state, downloaded size, then the file name used as key; one row
		// afterwards shows that the update did not add a row.
		assertTrue(tools.updateRecord("done", 2048, "a.mp4"));
		List<DownloadFile> updated = tools.selectRecordInfo("a.mp4");
		assertEquals(1, updated.size());
		assertEquals("done", updated.get(0).getDownloadState());
		assertEquals(2048, updated.get(0).getDownloadSize());
		assertTrue(tools.selectRecordInfo("b.mp4").isEmpty());
	}
}

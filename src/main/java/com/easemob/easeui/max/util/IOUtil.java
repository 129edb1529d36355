/*
 * Drains a stream in 1024-byte chunks, closes it, then decodes all the bytes as UTF-8 at once, so
 * a multi-byte character split across two chunks still decodes correctly.
 */
package com.easemob.easeui.max.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtil {

	/** 读出整个流，按 UTF-8 解码 */
	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}
}

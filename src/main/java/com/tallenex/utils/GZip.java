/*
 * Compresses and decompresses byte arrays in memory with gzip, both passing the data through copy
 * and its 4096-byte buffer. On an IOException each method prints the stack trace and returns its
 * input array unchanged.
 */
package com.tallenex.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZip {
	private static final int DEFAULT_BUFFER_SIZE = 4096;
	private static final String UTF_8 = "UTF-8";
	/** 
	 * 压缩数据，失败时返回原数据
	 */
	public static final byte[] compress(byte[] data) {
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		GZIPOutputStream gzOut = null;
		// bb starts as the input, so a failed compression returns data itself.
		byte[] bb = data;
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			gzOut = new GZIPOutputStream(bout);
			copy(in, gzOut);
			// finish writes the gzip trailer into bout. Calling toByteArray before it would miss
			// the end of the stream.
			gzOut.finish();
			bb = bout.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(gzOut);
		}
		return bb;
	}
	 
	/**
	 * 解压数据，失败时返回原数据
	 */
	public static final byte[] uncompress(byte[] compressdData) {
		ByteArrayInputStream in = new ByteArrayInputStream(compressdData);
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		GZIPInputStream gzin = null;
		byte[] buf = compressdData;
		try {
			gzin = new GZIPInputStream(in); 
			copy(gzin, bout);
			// This line runs only after the whole stream has been decoded. A bad header throws
			// from the GZIPInputStream constructor and leaves buf as the input.
			buf = bout.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(gzin);
		}
		return buf;
	}

	private static long copy(InputStream in, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
		long rv = 0;
		int n = 0;
		// read returns -1 only at end of stream. rv totals the bytes copied, but neither caller
		// uses it.
		while (-1 != (n = in.read(buffer))) {
			out.write(buffer, 0, n);
			rv += n;
		}
		return rv;
	}

	private static void closeQuietly(OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}

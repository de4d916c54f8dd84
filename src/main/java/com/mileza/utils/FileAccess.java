/*
 * Writes bytes one after another into a file, starting at a chosen offset, so that partial
 * downloads can be resumed.
 */
package com.mileza.utils;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 断点续传的文件写入：从指定位置开始顺序写入
 */
public class FileAccess {

	private RandomAccessFile file;

	/** 打开（不存在时创建）文件，从pos处开始写 */
	public FileAccess(String name, long pos) throws IOException {
		file = new RandomAccessFile(name, "rw");
		// Bytes already in the file after pos are kept rather than truncated.
		file.seek(pos);
	}

	/** 写入b中从start开始的len个字节，返回写入的字节数 */
	public synchronized int write(byte[] b, int start, int len) throws IOException {
		// Synchronized so that concurrent callers sharing the one file pointer never interleave
		// inside a single write.
		file.write(b, start, len);
		return len;
	}

	public void close() throws IOException {
		file.close();
	}
}

// Stand-in for the framework's FileUtil, which cannot be had: only the members this project calls.
package com.melnelor.bdf.util.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

import org.springframework.util.FileCopyUtils;
import org.springframework.util.StreamUtils;

public class FileUtil {
	/**
	 * Reads the reader to its end and closes it.
	 */
	public static String toString(Reader reader) throws IOException {
		return FileCopyUtils.copyToString(reader);
	}

	/**
	 * Copies the input to the output and leaves both open.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		StreamUtils.copy(in, out);
	}
}

/*
 * Copies a whole stream to another through an 8 KB buffer.
 */
package com.rensalix.baai.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

	/**
	 * Copies every byte of in to out. Neither stream is closed.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		// flush pushes out any bytes out still holds, since closing is left to the caller.
		out.flush();
	}
}

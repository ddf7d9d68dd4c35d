/*
 * Stream copying helper.
 */
package it.obvara.commons.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

	/**
	 * Copies the input to the output up to the end of the input; neither stream is closed.
	 */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException {
		// Copies in 8 KB chunks until read returns -1; a read of zero bytes just loops again, and
		// the loop blocks as long as the input does.
		byte[] buffer = new byte[8192];
		int n;
		while ((n = is.read(buffer)) != -1) {
			os.write(buffer, 0, n);
		}
	}

}

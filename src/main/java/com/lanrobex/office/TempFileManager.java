/*
 * Copies source files into a temporary directory supplied by the provider and records every copy,
 * so that deleteAll can remove them together. Both methods lock on the instance, so a copy and a
 * cleanup never overlap.
 */
package com.lanrobex.office;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes the temporary files of a document session and deletes them when it ends.
 */
public class TempFileManager {
	private final TempFileStorageProvider provider;
	private final List<File> files = new ArrayList<File>();

	public TempFileManager(TempFileStorageProvider provider) {
		this.provider = provider;
	}

	/** copies source into a new temporary file */
	public synchronized File copyToTempFile(File source) throws IOException {
		File dir = provider.getTempDirectory();
		// If the directory exists, mkdirs is not called. If it is missing and cannot be made, the
		// copy fails before any file is created.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		File copy = File.createTempFile("doc", ".tmp", dir);
		// The file is registered before the copy starts, so a copy left half-written by a read or
		// write failure is still removed by deleteAll.
		files.add(copy);
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new FileOutputStream(copy);
			try {
				byte[] buffer = new byte[16384];
				int n;
				// The loop ends when read returns -1 at end of stream.
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		return copy;
	}

	public synchronized void deleteAll() {
		for (File file : files) {
			// The delete result is ignored, and the clear below drops files that could not be
			// deleted along with the rest.
			file.delete();
		}
		files.clear();
	}
}

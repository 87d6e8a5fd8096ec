/*
 * Supplies the temporary-file location as a "ppt" subfolder of the app's cache directory.
 */
package com.lanrobex.office.powerpoint.android;

import android.content.Context;

import com.lanrobex.office.TempFileStorageProvider;

import java.io.File;

/**
 * Temporary files in the app's cache folder.
 */
public class AndroidTempFileStorageProvider implements TempFileStorageProvider {
	private final Context context;

	public AndroidTempFileStorageProvider(Context context) {
		this.context = context;
	}

	@Override
	public File getTempDirectory() {
		// Only builds the path and does not create the folder, so callers must create it if it is
		// missing.
		return new File(context.getCacheDir(), "ppt");
	}
}

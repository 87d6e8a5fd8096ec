/*
 * Fluent setters gather the file, listener and optional helpers into package-visible fields that
 * the DocumentSession constructor reads directly. build checks the required pieces and fills in a
 * default system colour provider.
 */
package com.lanrobex.office.powerpoint;

import com.lanrobex.office.TempFileManager;
import com.lanrobex.office.powerpoint.android.AndroidMessageProvider;
import com.lanrobex.office.powerpoint.android.AndroidSystemColorProvider;

import java.io.File;

/**
 * Collects what a DocumentSession needs.
 */
public class DocumentSessionBuilder {
	/**
	 * Package-visible so DocumentSession can read these fields without getters.
	 */
	final File file;
	AndroidMessageProvider messageProvider;
	TempFileManager tempFileManager;
	AndroidSystemColorProvider systemColorProvider;
	DocumentSessionStatusListener listener;

	public DocumentSessionBuilder(File file) {
		this.file = file;
	}

	public DocumentSessionBuilder setMessageProvider(AndroidMessageProvider messageProvider) {
		this.messageProvider = messageProvider;
		return this;
	}

	public DocumentSessionBuilder setTempFileManager(TempFileManager tempFileManager) {
		this.tempFileManager = tempFileManager;
		return this;
	}

	public DocumentSessionBuilder setSystemColorProvider(AndroidSystemColorProvider systemColorProvider) {
		this.systemColorProvider = systemColorProvider;
		return this;
	}

	public DocumentSessionBuilder setSessionStatusListener(DocumentSessionStatusListener listener) {
		this.listener = listener;
		return this;
	}

	public DocumentSession build() {
		// The message provider and temp file manager may stay null; the session then uses the
		// throwable's own message and reads the original file.
		if (file == null || listener == null) {
			throw new IllegalStateException("file and listener are required");
		}
		if (systemColorProvider == null) {
			// Stored back on the builder, so later builds reuse the same default instance.
			systemColorProvider = new AndroidSystemColorProvider();
		}
		// Each build makes a new session from the builder's current values.
		return new DocumentSession(this);
	}
}

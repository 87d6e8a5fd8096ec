package com.lanrobex.office.powerpoint;

/**
 * Told how a document session goes. The callbacks may come from any thread.
 */
public interface DocumentSessionStatusListener {
	void onSessionStarted();

	void onDocumentReady();

	void onDocumentException(Exception ex);

	void onSessionEnded();
}

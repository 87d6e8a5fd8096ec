/*
 * Loads a presentation on one worker thread. The worker optionally copies the file to a temporary
 * file, opens it as a POI file system and reads the Pictures stream into memory, then reads the
 * records and builds a PPTContext. Listener calls come from the worker, except those made by
 * endSession. Once endSession sets cancelled, the ready and error callbacks are suppressed.
 * endSession interrupts the worker and briefly waits for it, then closes the file system, deletes
 * temporary files and reports the end.
 */
package com.lanrobex.office.powerpoint;

import com.lanrobex.office.TempFileManager;
import com.lanrobex.office.powerpoint.android.AndroidMessageProvider;
import com.lanrobex.office.powerpoint.android.AndroidSystemColorProvider;
import com.lanrobex.office.powerpoint.reader.ppt.PptRecordReader;
import com.lanrobex.office.powerpoint.store.RecordStore;

import org.apache.poi.hslf.usermodel.HSLFSlideShowImpl;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.util.IOUtils;

import java.io.File;

/**
 * Opens a .ppt on a worker thread: onSessionStarted, then onDocumentReady or onDocumentException;
 * endSession stops it and calls onSessionEnded.
 */
public class DocumentSession {
	private final File file;
	private final AndroidMessageProvider messageProvider;
	private final TempFileManager tempFileManager;
	private final AndroidSystemColorProvider systemColorProvider;
	private final DocumentSessionStatusListener listener;
	/**
	 * Volatile because it is written and read on different threads.
	 */
	private volatile boolean cancelled;
	private volatile PPTContext context;
	/**
	 * Guarded by the instance lock and never reset once set.
	 */
	private Thread worker;
	private POIFSFileSystem fs;

	DocumentSession(DocumentSessionBuilder builder) {
		this.file = builder.file;
		this.messageProvider = builder.messageProvider;
		this.tempFileManager = builder.tempFileManager;
		this.systemColorProvider = builder.systemColorProvider;
		this.listener = builder.listener;
	}

	public synchronized void startSession() {
		// A second start is ignored, even after endSession, since worker is never cleared.
		if (worker != null) {
			return;
		}
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				parse();
			}
		}, "ppt-session");
		worker.start();
	}

	private void parse() {
		listener.onSessionStarted();
		try {
			File source = tempFileManager != null ? tempFileManager.copyToTempFile(file) : file;
			// Opened read-only, as the second argument is true.
			POIFSFileSystem opened = new POIFSFileSystem(source, true);
			// Published under the lock so that endSession, on another thread, sees it and closes
			// it.
			synchronized (this) {
				fs = opened;
			}
			byte[] pictures = null;
			// Without a Pictures stream, pictures stays null and BLIPs not embedded in the escher
			// records get null data.
			if (opened.getRoot().hasEntry("Pictures")) {
				DocumentInputStream in = opened.createDocumentInputStream("Pictures");
				try {
					pictures = IOUtils.toByteArray(in);
				} finally {
					in.close();
				}
			}
			HSLFSlideShowImpl impl = new HSLFSlideShowImpl(opened);
			RecordStore store = PptRecordReader.read(impl, pictures);
			// The context is stored even after cancellation; only the callback is skipped.
			context = new PPTContext(store, systemColorProvider);
			if (!cancelled) {
				listener.onDocumentReady();
			}
		} catch (Exception e) {
			if (!cancelled) {
				listener.onDocumentException(report(e));
			}
		} catch (LinkageError e) {
			if (!cancelled) {
				listener.onDocumentException(report(e));
			}
		}
	}

	private Exception report(Throwable e) {
		// The message comes from the provider when there is one, or else from the throwable
		// itself; the throwable stays attached as the cause.
		String message = messageProvider != null ? messageProvider.getMessage(e) : e.getMessage();
		return new Exception(message, e);
	}

	public void endSession() {
		cancelled = true;
		Thread running;
		synchronized (this) {
			running = worker;
		}
		// The join is skipped when endSession runs on the worker itself, which would otherwise
		// wait on its own thread.
		if (running != null && running != Thread.currentThread()) {
			running.interrupt();
			try {
				// Waits at most two seconds; cleanup then goes ahead whether or not the worker has
				// finished.
				running.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		synchronized (this) {
			if (fs != null) {
				try {
					fs.close();
				} catch (Exception e) {
					// the file is closed anyway
				}
				// Cleared so that a repeated endSession does not close the file system again.
				fs = null;
			}
		}
		if (tempFileManager != null) {
			tempFileManager.deleteAll();
		}
		// Called on every endSession call, however the parse went.
		listener.onSessionEnded();
	}

	public PPTContext getPPTContext() {
		return context;
	}
}

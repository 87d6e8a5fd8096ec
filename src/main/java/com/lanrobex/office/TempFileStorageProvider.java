package com.lanrobex.office;

import java.io.File;

/**
 * Where a document's temporary files go.
 */
public interface TempFileStorageProvider {
	File getTempDirectory();
}

/*
 * Maps an exception thrown while opening a presentation with Apache POI to a fixed Chinese message
 * for the user. Each known exception type gets its own message, and anything else gets a generic
 * one.
 */
package com.lanrobex.office.powerpoint.android;

import android.content.Context;

import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.hslf.exceptions.EncryptedPowerPointFileException;
import org.apache.poi.hslf.exceptions.OldPowerPointFormatException;
import org.apache.poi.poifs.filesystem.NotOLE2FileException;
import org.apache.poi.poifs.filesystem.OfficeXmlFileException;

/**
 * The messages a document session reports its failures with.
 */
public class AndroidMessageProvider {
	private final Context context;

	public AndroidMessageProvider(Context context) {
		this.context = context;
	}

	/**
	 * Checks run in order and the first match wins. A null argument, or any throwable not listed,
	 * falls through to the generic parse-failure text.
	 */
	public String getMessage(Throwable e) {
		if (e instanceof OfficeXmlFileException) {
			return "暂不支持pptx格式的文件";
		}
		if (e instanceof EncryptedPowerPointFileException || e instanceof EncryptedDocumentException) {
			return "文件已加密，无法打开";
		}
		if (e instanceof OldPowerPointFormatException) {
			return "不支持的旧版PPT文件";
		}
		if (e instanceof NotOLE2FileException) {
			return "文件不是PPT格式";
		}
		return "文件解析失败";
	}
}

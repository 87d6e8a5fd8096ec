package com.lanrobex.office.powerpoint.document.content;

/**
 * The text of a text body; paragraphs end with '\r'.
 */
public class TextBuffer {
	private final StringBuilder text = new StringBuilder();

	public void append(String string) {
		if (string != null) {
			text.append(string);
		}
	}

	public int length() {
		return text.length();
	}

	@Override
	public String toString() {
		return text.toString();
	}
}

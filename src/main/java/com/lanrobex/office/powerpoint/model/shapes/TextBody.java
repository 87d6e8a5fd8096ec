package com.lanrobex.office.powerpoint.model.shapes;

import com.lanrobex.office.powerpoint.document.content.TextBuffer;
import com.lanrobex.office.powerpoint.text.RangeMap;

/**
 * The text of a shape with its character and paragraph attribute ranges.
 */
public class TextBody {
	private final TextBuffer text = new TextBuffer();
	private final RangeMap characterRanges = new RangeMap();
	private final RangeMap paragraphRanges = new RangeMap();

	public TextBuffer getText() {
		return text;
	}

	public RangeMap getCharacterRanges() {
		return characterRanges;
	}

	public RangeMap getParagraphRanges() {
		return paragraphRanges;
	}
}

package com.lanrobex.office.powerpoint.attributes;

/**
 * Paragraph attributes: 201 left margin, 203 level, 204 first-line delta, 205 alignment,
 * 212-214 spacing, 215-218 bullet, 219 tab stops, 221 character tail.
 */
public class ParagraphAttributes extends AttributeSet {
	private ParagraphAttributes next;

	public ParagraphAttributes() {
		super();
	}

	public void setNext(ParagraphAttributes next) {
		this.next = next;
	}

	public ParagraphAttributes getNext() {
		return next;
	}
}

/*
 * Wraps a ruler's text-offset and bullet-offset arrays and returns each of the five levels by
 * fixed index.
 */
package com.lanrobex.office.powerpoint.reader.ppt.records.text;

/**
 * The leftMargin1-5 and indent1-5 values of a TextRulerAtom, in master units.
 */
public class RulerMargins {
	private final Integer[] leftMargins;
	private final Integer[] indents;

	public RulerMargins(Integer[] leftMargins, Integer[] indents) {
		this.leftMargins = leftMargins;
		this.indents = indents;
	}

	/**
	 * Returns 0 for a null array, an index past the end, or a null entry. For example, a two-entry
	 * array gives 0 for getLeftMargin3.
	 */
	private static int at(Integer[] values, int i) {
		return values != null && i < values.length && values[i] != null ? values[i].intValue() : 0;
	}

	public int getLeftMargin1() { return at(leftMargins, 0); }
	public int getLeftMargin2() { return at(leftMargins, 1); }
	public int getLeftMargin3() { return at(leftMargins, 2); }
	public int getLeftMargin4() { return at(leftMargins, 3); }
	public int getLeftMargin5() { return at(leftMargins, 4); }
	public int getIndent1() { return at(indents, 0); }
	public int getIndent2() { return at(indents, 1); }
	public int getIndent3() { return at(indents, 2); }
	public int getIndent4() { return at(indents, 3); }
	public int getIndent5() { return at(indents, 4); }
}

package com.lanrobex.office.powerpoint.reader.ppt.records.text;

/**
 * MasterTextPropRun: an indent level and the offset just past the characters it covers.
 */
public class IndentLevelEntry {
	private final int level;
	private final int end;

	public IndentLevelEntry(int level, int end) {
		this.level = level;
		this.end = end;
	}

	public int getLevel() {
		return level;
	}

	public int getEnd() {
		return end;
	}
}

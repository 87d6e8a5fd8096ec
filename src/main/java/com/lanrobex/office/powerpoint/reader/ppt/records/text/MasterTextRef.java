package com.lanrobex.office.powerpoint.reader.ppt.records.text;

/**
 * OutlineTextRefAtom (0x0F9E): the index of the text in the slide's SlideListWithText entry.
 */
public class MasterTextRef {
	private final int index;

	public MasterTextRef(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}

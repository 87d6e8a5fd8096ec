package com.lanrobex.office.powerpoint.format.ppt.records.text;

import com.lanrobex.office.powerpoint.reader.ppt.records.text.MasterTextRef;

/**
 * OutlineTextRefAtom (0x0F9E) as the slide converter sees it.
 */
public class TextReference extends MasterTextRef {
	public TextReference(int index) {
		super(index);
	}
}

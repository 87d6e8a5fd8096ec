package com.lanrobex.office.powerpoint.reader.ppt.records.slides.master;

/**
 * The texts of the slides, found by a slide's persist id.
 */
public abstract class MasterStyleTable {
	public abstract MasterTextEntry[] getStyles(int slideId);
}

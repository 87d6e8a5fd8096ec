package com.lanrobex.office.powerpoint.view.layout;

import java.util.ListIterator;

/**
 * A cursor over the boxes of a layout.
 */
public interface Cursor extends ListIterator {
	/** tells the cursor that the box it last returned changed in place */
	void currentChanged(int widthDelta);
}

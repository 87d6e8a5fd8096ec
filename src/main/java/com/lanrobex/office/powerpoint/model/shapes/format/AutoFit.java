/*
 * Two auto-fit choices: Automatic or None.
 */
package com.lanrobex.office.powerpoint.model.shapes.format;

public enum AutoFit {
	Automatic, None
}

package com.lanrobex.office.powerpoint.attr;

/**
 * Text body attributes: 1901 rotation, 1905 direction, 1906 wrap, 1907-1910 insets, 1914, 1918, 1919 autofit.
 */
public class TextBodyProperties extends PropertyMap {
	public TextBodyProperties() {
		super();
	}
}

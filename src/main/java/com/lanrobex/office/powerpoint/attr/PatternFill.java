/*
 * Immutable two-colour fill made of a pattern type plus a background and a foreground colour.
 */
package com.lanrobex.office.powerpoint.attr;

import com.lanrobex.office.powerpoint.attr.enums.PatternType;

/**
 * A two-colour pattern fill.
 */
public class PatternFill extends Fill {
	private final PatternType pattern;
	private final ColorValue background;
	private final ColorValue foreground;

	/**
	 * Arguments are stored without checks, so a null colour is kept and later returned by its
	 * getter.
	 */
	public PatternFill(PatternType pattern, ColorValue background, ColorValue foreground) {
		this.pattern = pattern;
		this.background = background;
		this.foreground = foreground;
	}

	public PatternType getPattern() {
		return pattern;
	}

	public ColorValue getBackground() {
		return background;
	}

	public ColorValue getForeground() {
		return foreground;
	}
}

package com.lanrobex.office.powerpoint.attributes;

/**
 * A reference to another value (a font, a tail attribute set), or to nothing.
 */
public class ReferenceValue {
	private final Object target;

	public ReferenceValue(Object target) {
		this.target = target;
	}

	public Object getTarget() {
		return target;
	}
}

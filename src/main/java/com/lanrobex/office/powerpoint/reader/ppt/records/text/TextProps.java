/*
 * Looks up named text properties first in a run's collection and then in a fallback collection,
 * either of which may be null. It returns a property's value, whether it is present, a single mask
 * bit, or whether any bit of a mask is set.
 */
package com.lanrobex.office.powerpoint.reader.ppt.records.text;

import org.apache.poi.hslf.model.textproperties.BitMaskTextProp;
import org.apache.poi.hslf.model.textproperties.TextProp;
import org.apache.poi.hslf.model.textproperties.TextPropCollection;

/**
 * Looks a text property up in a run's collection, then in the master level's.
 */
final class TextProps {
	private final TextPropCollection props;
	private final TextPropCollection fallback;

	TextProps(TextPropCollection props, TextPropCollection fallback) {
		this.props = props;
		this.fallback = fallback;
	}

	TextProp find(String name) {
		TextProp prop = props == null ? null : props.findByName(name);
		if (prop == null && fallback != null) {
			prop = fallback.findByName(name);
		}
		return prop;
	}

	boolean has(String name) {
		return find(name) != null;
	}

	/**
	 * For example, value("spacebefore", 0) returns the run's value, else the fallback's, else 0.
	 */
	int value(String name, int defaultValue) {
		TextProp prop = find(name);
		return prop == null ? defaultValue : prop.getValue();
	}

	boolean flag(String name, int index) {
		TextProp prop = props == null ? null : props.findByName(name);
		// A bit is taken from the run only when the run marks it as present. Otherwise the
		// fallback's bit is read, and the result is false when the fallback lacks the property.
		if (prop instanceof BitMaskTextProp && ((BitMaskTextProp) prop).getSubPropMatches()[index]) {
			return ((BitMaskTextProp) prop).getSubValue(index);
		}
		prop = fallback == null ? null : fallback.findByName(name);
		return prop instanceof BitMaskTextProp && ((BitMaskTextProp) prop).getSubValue(index);
	}

	boolean isSet(int mask) {
		TextPropCollection[] all = {props, fallback};
		for (TextPropCollection c : all) {
			if (c != null) {
				for (TextProp prop : c.getTextPropList()) {
					if ((prop.getMask() & mask) != 0) {
						return true;
					}
				}
			}
		}
		return false;
	}
}

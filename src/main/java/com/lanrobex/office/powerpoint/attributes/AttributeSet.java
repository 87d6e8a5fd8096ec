package com.lanrobex.office.powerpoint.attributes;

import java.util.HashMap;
import java.util.Map;

/**
 * Text attributes by id, chained to the set that follows.
 */
public abstract class AttributeSet {
	private final Map<Integer, Object> values = new HashMap<Integer, Object>();

	public void set(int id, Object value) {
		values.put(id, value);
	}

	public Object get(int id) {
		return values.get(id);
	}
}

package com.lanrobex.office.powerpoint.attr;

import java.util.HashMap;
import java.util.Map;

/**
 * Values of a property set, by attribute id.
 */
public abstract class PropertyMap {
	private final Map<Integer, Object> values = new HashMap<Integer, Object>();

	public void set(int id, Object value) {
		values.put(id, value);
	}

	public Object get(int id) {
		return values.get(id);
	}
}

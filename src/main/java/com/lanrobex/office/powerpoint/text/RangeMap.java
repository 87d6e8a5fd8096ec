package com.lanrobex.office.powerpoint.text;

import java.util.Map;
import java.util.TreeMap;

/**
 * Attributes of text ranges, each keyed by the index of the range's last character.
 */
public class RangeMap {
	private final TreeMap<Integer, Object> ranges = new TreeMap<Integer, Object>();

	public void put(Object attributes, int lastIndex) {
		ranges.put(lastIndex, attributes);
	}

	/** the attributes of the range holding charIndex (or the last range), or null */
	public Object get(int charIndex) {
		Map.Entry<Integer, Object> entry = ranges.ceilingEntry(charIndex);
		if (entry == null) {
			entry = ranges.lastEntry();
		}
		return entry == null ? null : entry.getValue();
	}

	public int size() {
		return ranges.size();
	}
}

/*
 * Maps each LinkType to its LinkTable. LinkType compares by class and name, so two LinkType.of
 * calls with the same arguments reach the same table.
 */
package com.lanrobex.office.powerpoint.link;

import java.util.HashMap;
import java.util.Map;

/**
 * The link tables of a document, by type.
 */
public class LinkTables {
	private final Map<LinkType, LinkTable> tables = new HashMap<LinkType, LinkTable>();

	public synchronized LinkTable getTable(LinkType type) {
		// Returns null for a type that has no table yet.
		return tables.get(type);
	}

	public synchronized void putTable(LinkType type, LinkTable table) {
		tables.put(type, table);
	}
}

/*
 * Hands out Link ids from one counter: getLink gives one fixed link per key, newLink a fresh one
 * each time. All methods synchronize on the table.
 */
package com.lanrobex.office.powerpoint.link;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Hands out links: one per key (the same each time), or new ones.
 */
public class LinkTable {
	/**
	 * Shared by getLink and newLink, so ids never repeat within a table; with firstId 1,
	 * getLink("a") gives 1, newLink 2, and getLink("a") 1 again.
	 */
	private long nextId;
	private final Map<String, Link> byKey = new HashMap<String, Link>();
	/**
	 * Link does not override equals, so links are kept by identity.
	 */
	private final Set<Link> registered = new HashSet<Link>();

	public LinkTable(long firstId) {
		this.nextId = firstId;
	}

	public synchronized Link getLink(String key) {
		Link link = byKey.get(key);
		if (link == null) {
			link = newLink();
			byKey.put(key, link);
		}
		return link;
	}

	public synchronized void register(Link link) {
		registered.add(link);
	}

	public synchronized Link newLink() {
		return new Link(nextId++);
	}
}

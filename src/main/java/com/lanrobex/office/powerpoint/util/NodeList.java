package com.lanrobex.office.powerpoint.util;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * A list of layout nodes that can be split at an iterator.
 */
public class NodeList extends ArrayList {
	public NodeList() {
		super();
	}

	public ListIterator listIteratorAtEnd() {
		return listIterator(size());
	}

	/** removes the nodes from the iterator's position on and returns them */
	public NodeList splitAt(ListIterator iterator) {
		int index = iterator.nextIndex();
		NodeList tail = new NodeList();
		tail.addAll(subList(index, size()));
		removeRange(index, size());
		return tail;
	}
}

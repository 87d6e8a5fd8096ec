package com.lanrobex.office.powerpoint.view.layout;

import com.lanrobex.office.powerpoint.util.NodeList;

import java.util.Iterator;

/**
 * A run of boxes whose summed length and height are cached. Cursors keep these sums current on
 * every edit and split a chunk once it holds over 100 boxes.
 */
public final class LayoutChunk {
	/**
	 * This length is the sum of its leaves
	 */
	int length;

	/**
	 * This height is the sum of its leaves
	 */
	int height;

	/**
	 * Children of this chunk. Instances in this list must be Box.
	 */
	NodeList nodes;

	/**
	 * Creates an empty chunk.
	 */
	protected LayoutChunk() {
		super();
		this.nodes = new NodeList();
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getClass().getSimpleName());
		sb.append(" childs[");
		int i = 0;
		for (Iterator it = this.nodes.iterator(); it.hasNext(); i++) {
			sb.append("\n");
			sb.append("(").append(i).append("-").append(
					((Box) it.next()).toString()).append(")");
		}
		sb.append("]");
		return sb.toString();
	}
}

/*
 * Holds a sequence of child boxes split into chunks, and keeps their summed length and height plus
 * a cached maximum width. cursorAt finds the box at a position and returns a LayoutCursor, through
 * which boxes are read, added, replaced and removed. The cursor updates these sums and marks the
 * width stale, and this tree's monitor guards the state for both classes.
 */
package com.lanrobex.office.powerpoint.view.layout;

import com.lanrobex.office.powerpoint.util.NodeList;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * The entire layout tree. Its boxes are kept in a list of chunks, each chunk
 * holding a list of boxes and the summed length and height of them.
 */
public final class LayoutTree extends Box {
	/**
	 * -1 means unknown and is recomputed by getWidth; the initial value 0 is the width of an empty
	 * tree.
	 */
	protected int cachedWidth;

	/**
	 * Never empty: one chunk is made here and the cursor never removes the last one, which seek
	 * relies on to get a non-null chunk.
	 */
	protected List chunks;

	protected int height;

	protected int length;

	public LayoutTree() {
		super();
		this.chunks = new NodeList();
		this.chunks.add(new LayoutChunk());
	}

	/**
	 * Skips whole chunks that end at or before startPoint, falling back to the last chunk, then
	 * skips boxes within it the same way and steps back so the cursor sits just before the box
	 * containing startPoint. Example: chunks of length 4 and 6 with boxes 2, 3 and 1 in the
	 * second, and startPoint 7: the offset becomes 4, then 6, and the cursor stops before the box
	 * of length 3. A point past the end leaves it after the last box, with the chunk iterator past
	 * the chosen chunk as the cursor expects.
	 */
	private LayoutCursor seek(int startPoint) {
		LayoutCursor cursor;
		synchronized (this) {
			ListIterator chunkIterator = this.chunks.listIterator();
			int offsetLength = 0;
			int offsetHeight = 0;
			LayoutChunk chunk = null;
			while (chunkIterator.hasNext()) {
				chunk = (LayoutChunk) chunkIterator.next();
				if (chunk.length + offsetLength > startPoint) {
					break;
				} else {
					// found no chunk that contains the exact point
					if (chunkIterator.hasNext()) {
						offsetHeight += chunk.height;
						offsetLength += chunk.length;
					} else {
						break;
					}
				}
			}
			ListIterator nodeIterator = chunk.nodes.listIterator();
			while (nodeIterator.hasNext()) {
				Box node = (Box) nodeIterator.next();
				int nodeEnd = offsetLength + node.getLength();
				if (nodeEnd > startPoint) {
					nodeIterator.previous();
					break;
				} else {
					offsetHeight += node.getHeight();
					offsetLength = nodeEnd;
				}
			}
			cursor = new LayoutCursor(this, chunkIterator, chunk, nodeIterator,
					offsetHeight, offsetLength);
		}
		return cursor;
	}

	@Override
	public final Cursor cursorAt(int pos) {
		return seek(pos);
	}

	@Override
	public final int getHeight() {
		synchronized (this) {
			return this.height;
		}
	}

	@Override
	public final int getLength() {
		synchronized (this) {
			return this.length;
		}
	}

	@Override
	public final int getWidth() {
		synchronized (this) {
			// Rebuilds the maximum box width with a full scan; the cursor's locks on this tree
			// re-enter the monitor already held here.
			if (this.cachedWidth < 0) {
				this.cachedWidth = 0;
				LayoutCursor cursor = this.seek(0);
				while (cursor.hasNext()) {
					Box box = cursor.nextNode();
					this.cachedWidth = Math.max(this.cachedWidth, box.getWidth());
				}
			}
			return this.cachedWidth;
		}
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getClass().getSimpleName());
		sb.append("(");
		sb.append("attributes");
		sb.append("(length = ").append(this.length).append(")");
		sb.append(",");
		// This may trigger a full width scan.
		sb.append("(width = ").append(this.getWidth()).append(")");
		sb.append(",");
		sb.append("(height = ").append(this.getHeight()).append(")");
		sb.append(")&&childs[");
		int i = 0;
		for (Iterator it = this.chunks.iterator(); it.hasNext(); i++) {
			sb.append("\n");
			sb.append("(").append(i).append("-").append(
					((LayoutChunk) it.next()).toString()).append(")");
		}
		sb.append("]");
		return sb.toString();
	}
}

/*
 * Walks and edits the boxes of a LayoutTree in both directions, keeping a running offset (the
 * summed length and height of the boxes before the cursor) in step with every move. It holds two
 * iterators: one over the tree's chunks, kept just past the current chunk, and one over that
 * chunk's boxes, so a move across a chunk border swaps in a new inner iterator. Each move records
 * the returned box, so set and remove can take back that box's share of the offset. Each edit
 * updates the chunk, the tree and this cursor's totals together, and moves and edits lock the
 * owner tree's monitor.
 */
package com.lanrobex.office.powerpoint.view.layout;

import com.lanrobex.office.powerpoint.util.NodeList;

import java.util.ConcurrentModificationException;
import java.util.ListIterator;

public final class LayoutCursor implements Cursor {
	/**
	 * Box returned by the last move, or null.
	 */
	protected Box current;

	/**
	 * Chunk the cursor is currently in.
	 */
	protected LayoutChunk chunk;

	/**
	 * Iterator over the chunks of the tree.
	 */
	protected ListIterator chunkIterator;

	/**
	 * Whether the last move went forward.
	 */
	protected boolean lastMovedForward;

	/**
	 * Start offset of the box last returned by a move, or -1 once an edit has made it stale; read
	 * through getLastLength.
	 */
	protected int lastLength;

	protected int lastHeight;

	/**
	 * Length of the box last returned by nextNode; previousNode and edits set it to 0, because a
	 * box reached backwards lies after the cursor and is not counted in the offset.
	 */
	protected int currentLength;

	protected int currentHeight;

	/**
	 * Summed length of all boxes before the cursor position.
	 */
	protected int offsetLength;

	protected int offsetHeight;

	protected ListIterator nodeIterator;

	final LayoutTree owner;

	/**
	 * Snapshot of the owner's size taken at creation and adjusted by this cursor's own edits, so
	 * getLastLength can tell when the tree was changed some other way.
	 */
	protected int totalHeight;

	protected int totalLength;

	public LayoutCursor(LayoutTree owner, ListIterator chunkIterator,
			LayoutChunk chunk, ListIterator nodeIterator, int offsetHeight,
			int offsetLength) {
		super();
		this.owner = owner;
		this.lastHeight = -1;
		this.lastLength = -1;
		this.current = null;
		this.currentHeight = 0;
		this.currentLength = 0;
		synchronized (owner) {
			this.chunkIterator = chunkIterator;
			this.chunk = chunk;
			this.nodeIterator = nodeIterator;
			this.offsetLength = offsetLength;
			this.offsetHeight = offsetHeight;
			// The -1 values set above are replaced here by the start offsets, so getLastLength on
			// a fresh cursor returns the position it was created at.
			this.lastLength = this.offsetLength;
			this.lastHeight = this.offsetHeight;
			this.totalHeight = owner.height;
			this.totalLength = owner.length;
		}
	}

	/**
	 * At the start of a chunk, the chunk iterator (past the current chunk) steps back over the
	 * current chunk and the one before it, then forward once, which leaves it past the previous
	 * chunk; the inner iterator then starts from that chunk's end. Example: at offset 10, a
	 * previous box of length 4 gives offset 6 and lastLength 6.
	 */
	private Box previousNode() {
		synchronized (owner) {
			if (!this.nodeIterator.hasPrevious()) {
				this.chunkIterator.previous();
				this.chunkIterator.previous();
				this.chunk = (LayoutChunk) this.chunkIterator.next();
				this.nodeIterator = this.chunk.nodes.listIteratorAtEnd();
			}
			Box node = (Box) this.nodeIterator.previous();
			this.offsetHeight -= node.getHeight();
			this.offsetLength -= node.getLength();
			this.lastLength = this.offsetLength;
			this.lastHeight = this.offsetHeight;
			this.currentLength = 0;
			this.currentHeight = 0;
			this.current = node;
			this.lastMovedForward = false;
			return node;
		}
	}

	public final Box nextNode() {
		synchronized (owner) {
			if (!this.nodeIterator.hasNext()) {
				this.chunk = (LayoutChunk) this.chunkIterator.next();
				this.nodeIterator = this.chunk.nodes.listIterator();
			}
			// The start offset is recorded before advancing, so returning a box of length 3 from
			// offset 5 leaves lastLength 5 and offset 8.
			this.lastLength = this.offsetLength;
			this.lastHeight = this.offsetHeight;
			Box node = (Box) this.nodeIterator.next();
			int nodeLength = node.getLength();
			int nodeHeight = node.getHeight();
			this.offsetLength += nodeLength;
			this.offsetHeight += nodeHeight;
			this.currentLength = nodeLength;
			this.currentHeight = nodeHeight;
			this.current = node;
			this.lastMovedForward = true;
			return node;
		}
	}

	/**
	 * Finishes an in-place change of the current box; a non-zero width change
	 * invalidates the cached width of the tree.
	 */
	@Override
	public final void currentChanged(int widthDelta) {
		synchronized (owner) {
			if (this.current == null)
				throw new IllegalStateException();
			if (this.lastMovedForward) {
				this.offsetHeight += 0;
			}
			this.currentLength = 0;
			this.currentHeight = 0;
			// Marks the position stale, so getLastLength throws until the next move.
			this.lastLength = -1;
			this.lastHeight = -1;
			this.chunk.height += 0;
			this.totalHeight += 0;
			owner.height += 0;
			if (widthDelta != 0) {
				owner.cachedWidth = -1;
			}
			this.current = null;
		}
	}

	@Override
	public final void add(Object e) {
		Box node = (Box) e;
		synchronized (this.owner) {
			// split an oversized chunk at the cursor position
			if (this.chunk.nodes.size() > 100) {
				// The boxes that splitAt takes from the current chunk at the cursor go into a new
				// chunk inserted right after it. Both chunks' sums are corrected from a recount of
				// the moved boxes, and the cursor continues at the start of the new chunk.
				LayoutChunk newLayoutChunk = new LayoutChunk();
				NodeList lowerNodes = this.chunk.nodes
						.splitAt(this.nodeIterator);
				newLayoutChunk.nodes = lowerNodes;
				ListIterator childIter = newLayoutChunk.nodes
						.listIterator();
				int trunkHeight = 0;
				int trunkLength = 0;
				while (childIter.hasNext()) {
					Box child = (Box) childIter.next();
					trunkHeight += child.getHeight();
					trunkLength += child.getLength();
				}
				newLayoutChunk.height = trunkHeight;
				newLayoutChunk.length = trunkLength;
				this.chunk.height -= newLayoutChunk.height;
				this.chunk.length -= newLayoutChunk.length;
				this.chunkIterator.add(newLayoutChunk);
				// step over the new chunk again, so that remove drops it if it empties
				this.chunkIterator.previous();
				this.chunkIterator.next();
				this.chunk = newLayoutChunk;
				this.nodeIterator = lowerNodes.listIterator();
			}
			LayoutChunk me = this.chunk;
			// The box goes in before the cursor, so its size is added to the offset. Current is
			// cleared, so set or remove needs a fresh move first.
			this.nodeIterator.add(node);
			int nodeHeight = node.getHeight();
			int nodeLength = node.getLength();
			me.height += nodeHeight;
			me.length += nodeLength;
			this.offsetHeight += nodeHeight;
			this.offsetLength += nodeLength;
			this.lastLength = -1;
			this.lastHeight = -1;
			this.current = null;
			owner.height += nodeHeight;
			// A width of -1 means unknown and stays so; otherwise the new box can only widen the
			// tree.
			if (owner.cachedWidth >= 0) {
				owner.cachedWidth = Math.max(owner.cachedWidth, node
						.getWidth());
			}
			owner.length += nodeLength;
			this.totalHeight += nodeHeight;
			this.totalLength += nodeLength;
		}
	}

	public final int getLastLength() {
		// The two lengths differ only when the tree was edited other than through this cursor,
		// since each edit here changes both by the same amount.
		if (this.totalLength != owner.length) {
			throw new ConcurrentModificationException();
		} else if (this.lastLength < 0) {
			throw new IllegalStateException();
		} else {
			return this.lastLength;
		}
	}

	@Override
	public final boolean hasNext() {
		synchronized (owner) {
			// True while the current chunk has boxes left or further chunks follow.
			return this.chunkIterator.hasNext() || this.nodeIterator.hasNext();
		}
	}

	@Override
	public final boolean hasPrevious() {
		synchronized (owner) {
			boolean hasPrevious = this.nodeIterator.hasPrevious();
			if (!hasPrevious) {
				// Steps back over the current chunk to see whether one lies before it, then
				// restores the iterator.
				this.chunkIterator.previous();
				hasPrevious = this.chunkIterator.hasPrevious();
				this.chunkIterator.next();
			}
			return hasPrevious;
		}
	}

	@Override
	public final Object next() {
		return nextNode();
	}

	@Override
	public final int nextIndex() {
		throw new UnsupportedOperationException();
	}

	@Override
	public final Object previous() {
		return previousNode();
	}

	@Override
	public final int previousIndex() {
		throw new UnsupportedOperationException();
	}

	@Override
	public final void remove() {
		int length;
		int height;
		synchronized (owner) {
			if (this.current == null)
				throw new IllegalStateException();
			this.nodeIterator.remove();
			// Only a box reached by nextNode counts in the offset, so only its size is taken back;
			// after previousNode these values are 0.
			this.offsetHeight -= this.currentHeight;
			this.offsetLength -= this.currentLength;
			this.currentLength = 0;
			this.currentHeight = 0;
			this.lastLength = -1;
			this.lastHeight = -1;
			length = this.current.getLength();
			this.chunk.length -= length;
			this.totalLength -= length;
			owner.length -= length;
			height = this.current.getHeight();
			this.chunk.height -= height;
			this.totalHeight -= height;
			owner.height -= height;
			owner.cachedWidth = -1;
			this.current = null;
			// An emptied chunk is dropped unless it is the last one left, which keeps the chunk
			// list non-empty; the offset needs no change because the dropped chunk held nothing.
			// The cursor then moves to the start of the following chunk, or to the end of the
			// preceding one if none follows.
			if (this.chunk.nodes.size() == 0 && owner.chunks.size() > 1) {
				this.chunkIterator.remove();
				if (this.chunkIterator.hasNext()) {
					this.chunk = (LayoutChunk) this.chunkIterator.next();
					this.nodeIterator = this.chunk.nodes.listIterator();
				} else {
					this.chunk = (LayoutChunk) this.chunkIterator.previous();
					this.nodeIterator = this.chunk.nodes.listIteratorAtEnd();
					// keep the chunk iterator past the current chunk
					this.chunkIterator.next();
				}
			}
		}
	}

	@Override
	public final void set(Object e) {
		Box newNode = (Box) e;
		synchronized (owner) {
			if (this.current == null)
				throw new IllegalStateException();
			this.nodeIterator.set(newNode);
			this.offsetHeight -= this.currentHeight;
			this.offsetLength -= this.currentLength;
			// Example: after nextNode returned a box of length 5 ending at offset 15, setting one
			// of length 8 gives offset 18 and adds 3 to the chunk, tree and cursor totals. After
			// previousNode the offset stays the same, since that box lies after the cursor.
			if (this.lastMovedForward) {
				this.offsetHeight += newNode.getHeight();
				this.offsetLength += newNode.getLength();
			}
			this.currentLength = 0;
			this.currentHeight = 0;
			this.lastLength = -1;
			this.lastHeight = -1;
			int diffLength = newNode.getLength() - this.current.getLength();
			this.chunk.length += diffLength;
			this.totalLength += diffLength;
			owner.length += diffLength;
			int diffHeight = newNode.getHeight() - this.current.getHeight();
			this.chunk.height += diffHeight;
			this.totalHeight += diffHeight;
			owner.height += diffHeight;
			owner.cachedWidth = -1;
			this.current = null;
		}
	}
}

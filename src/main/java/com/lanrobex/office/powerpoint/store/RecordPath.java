package com.lanrobex.office.powerpoint.store;

/**
 * The key of a top-level record: its parent path, its container name and (for slides and
 * masters) its persist id.
 */
public final class RecordPath {
	private final String parent;
	private final String name;
	private final int index;

	public RecordPath(String parent, String name) {
		this(parent, name, -1);
	}

	public RecordPath(String parent, String name, int index) {
		this.parent = parent;
		this.name = name;
		this.index = index;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof RecordPath)) {
			return false;
		}
		RecordPath p = (RecordPath) o;
		return index == p.index && parent.equals(p.parent) && name.equals(p.name);
	}

	@Override
	public int hashCode() {
		return (parent.hashCode() * 31 + name.hashCode()) * 31 + index;
	}

	@Override
	public String toString() {
		return parent + name + (index >= 0 ? "#" + index : "");
	}
}

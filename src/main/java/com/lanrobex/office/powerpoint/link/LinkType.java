package com.lanrobex.office.powerpoint.link;

/**
 * The kind of a link table: the class linked and a name.
 */
public final class LinkType {
	private final Class type;
	private final String name;

	private LinkType(Class type, String name) {
		this.type = type;
		this.name = name;
	}

	public static LinkType of(Class type, String name) {
		return new LinkType(type, name);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LinkType && ((LinkType) o).type.equals(type) && ((LinkType) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return type.hashCode() * 31 + name.hashCode();
	}
}

package com.lanrobex.office.powerpoint.link;

/**
 * An id that ties a model object to a shape or a picture.
 */
public class Link {
	private final long id;

	public Link(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	@Override
	public String toString() {
		return "link#" + id;
	}
}

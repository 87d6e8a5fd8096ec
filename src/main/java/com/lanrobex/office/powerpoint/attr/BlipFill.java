/*
 * Immutable picture fill that holds a picture link, source crop and tile rectangles, an optional
 * opacity and a tiling flag.
 */
package com.lanrobex.office.powerpoint.attr;

import com.lanrobex.office.powerpoint.link.Link;

/**
 * A picture fill: the picture's link, the source crop and tile rectangles.
 */
public class BlipFill extends Fill {
	private final Link link;
	private final RelativeRect source;
	private final RelativeRect tile;
	/**
	 * Null when no opacity was given; otherwise in 1/1000 %, so 100000 means 100 %.
	 */
	private final Percentage alpha;
	private final boolean tiled;

	/**
	 * Both shorter constructors pass the defaults on to the full one: null alpha and tiled false.
	 */
	public BlipFill(Link link, RelativeRect source, RelativeRect tile) {
		this(link, source, tile, null, false);
	}

	public BlipFill(Link link, RelativeRect source, RelativeRect tile, Percentage alpha) {
		this(link, source, tile, alpha, false);
	}

	public BlipFill(Link link, RelativeRect source, RelativeRect tile, Percentage alpha, boolean tiled) {
		this.link = link;
		this.source = source;
		this.tile = tile;
		this.alpha = alpha;
		this.tiled = tiled;
	}

	public Link getLink() {
		return link;
	}

	public RelativeRect getSource() {
		return source;
	}

	public RelativeRect getTile() {
		return tile;
	}

	public Percentage getAlpha() {
		return alpha;
	}

	public boolean isTiled() {
		return tiled;
	}
}

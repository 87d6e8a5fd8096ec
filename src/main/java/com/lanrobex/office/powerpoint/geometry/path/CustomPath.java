package com.lanrobex.office.powerpoint.geometry.path;

import java.util.List;

/**
 * A custom path: its commands, each {type, coordinates...} with type 0 move, 1 line, 2 quad,
 * 3 cubic, 4 close, in a width × height space.
 */
public class CustomPath {
	public static final int MOVE = 0;
	public static final int LINE = 1;
	public static final int QUAD = 2;
	public static final int CUBIC = 3;
	public static final int CLOSE = 4;

	private final List<int[]> commands;
	private final int width;
	private final int height;
	private final boolean stroke;

	CustomPath(List<int[]> commands, int width, int height, boolean stroke) {
		this.commands = commands;
		this.width = width;
		this.height = height;
		this.stroke = stroke;
	}

	public List<int[]> getCommands() {
		return commands;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean isStroke() {
		return stroke;
	}
}

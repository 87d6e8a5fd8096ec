/*
 * Collects path commands as int arrays, the command type followed by its coordinates, together
 * with the path's width, height and stroke flag, then hands them to a new CustomPath. begin starts
 * a fresh list, so one builder can produce several paths in turn.
 */
package com.lanrobex.office.powerpoint.geometry.path;

import com.lanrobex.office.powerpoint.geometry.PathFillMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a CustomPath.
 */
public class CustomPathBuilder {
	/**
	 * build passes this list itself to the path, so commands added after build without begin also
	 * appear in the path already built.
	 */
	private List<int[]> commands = new ArrayList<int[]>();
	private int width;
	private int height;
	/**
	 * Paths are stroked unless setStroke(false) is called; width and height stay 0 unless set.
	 */
	private boolean stroke = true;

	public CustomPathBuilder() {
		super();
	}

	public void begin() {
		// Replaces the list instead of clearing it, so a path built earlier keeps its commands.
		commands = new ArrayList<int[]>();
	}

	public void setFillMode(PathFillMode mode) {
	}

	public void setStroke(boolean stroke) {
		this.stroke = stroke;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void moveTo(PathCoordinate x, PathCoordinate y) {
		// moveTo(10, 20) stores {0, 10, 20}.
		commands.add(new int[] {CustomPath.MOVE, x.getValue(), y.getValue()});
	}

	public void lineTo(PathCoordinate x, PathCoordinate y) {
		commands.add(new int[] {CustomPath.LINE, x.getValue(), y.getValue()});
	}

	public void quadTo(PathCoordinate x1, PathCoordinate y1, PathCoordinate x2, PathCoordinate y2) {
		commands.add(new int[] {CustomPath.QUAD, x1.getValue(), y1.getValue(), x2.getValue(), y2.getValue()});
	}

	public void cubicTo(PathCoordinate x1, PathCoordinate y1, PathCoordinate x2, PathCoordinate y2,
			PathCoordinate x3, PathCoordinate y3) {
		// A cubic stores seven ints: the type followed by three x, y pairs.
		commands.add(new int[] {CustomPath.CUBIC, x1.getValue(), y1.getValue(), x2.getValue(), y2.getValue(),
				x3.getValue(), y3.getValue()});
	}

	public void close() {
		// Holds only the type, no coordinates.
		commands.add(new int[] {CustomPath.CLOSE});
	}

	public CustomPath build() {
		return new CustomPath(commands, width, height, stroke);
	}
}

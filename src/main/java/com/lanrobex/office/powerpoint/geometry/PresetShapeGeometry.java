/*
 * A shape geometry that holds a preset and prints itself by the preset's name.
 */
package com.lanrobex.office.powerpoint.geometry;

import com.lanrobex.office.powerpoint.attr.PresetGeometry;

/**
 * A preset outline (rect, ellipse, ...).
 */
public class PresetShapeGeometry extends ShapeGeometry {
	private final PresetGeometry preset;

	public PresetShapeGeometry(PresetGeometry preset) {
		this.preset = preset;
	}

	public PresetGeometry getPreset() {
		return preset;
	}

	@Override
	public String toString() {
		// Throws if the preset passed to the constructor was null.
		return "preset:" + preset.getName();
	}
}

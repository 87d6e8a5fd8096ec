package com.lanrobex.office.powerpoint.geometry;

/**
 * The outline of a shape: a preset or a custom path.
 */
public abstract class ShapeGeometry {
}

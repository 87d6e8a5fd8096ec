/*
 * Outlines a path gradient can spread along: rectangle, circle or shape.
 */
package com.lanrobex.office.powerpoint.attr.enums;

public enum GradientPath {
	Rectangle, Circle, Shape
}

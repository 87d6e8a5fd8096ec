package com.lanrobex.office.powerpoint.convert.shapes;

/**
 * The locks a shape's protection properties can set.
 */
public enum ShapeLock {
	noAdjustHandles, noChangeArrowheads, noChangeAspect, noChangeShapeType, noEditPoints, noGroup,
	noMove, noResize, noRotation, noSlection, noCrop, noTextEdit
}

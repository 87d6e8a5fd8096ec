package com.lanrobex.office.powerpoint.attr;

/**
 * A fill of a shape, a line or a background.
 */
public abstract class Fill {
}

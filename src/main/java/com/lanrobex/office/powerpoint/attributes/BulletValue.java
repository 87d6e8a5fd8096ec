package com.lanrobex.office.powerpoint.attributes;

/**
 * The bullet of a paragraph.
 */
public abstract class BulletValue {
}

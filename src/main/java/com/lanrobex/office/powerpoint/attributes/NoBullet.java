/*
 * Marks a paragraph as having no bullet, using one shared instance.
 */
package com.lanrobex.office.powerpoint.attributes;

/**
 * No bullet.
 */
public class NoBullet extends BulletValue {
	private static final NoBullet INSTANCE = new NoBullet();

	private NoBullet() {
	}

	public static BulletValue getInstance() {
		return INSTANCE;
	}
}

package com.lanrobex.office.powerpoint.attr;

/**
 * The locks of a group.
 */
public class GroupLocks {
	private GroupLocks() {
	}

	public static GroupLocks createDefault() {
		return new GroupLocks();
	}
}

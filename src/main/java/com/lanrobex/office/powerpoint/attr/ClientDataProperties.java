package com.lanrobex.office.powerpoint.attr;

/**
 * Placeholder attributes: 2101 type, 2103 index, 2104 size.
 */
public class ClientDataProperties extends PropertyMap {
	public ClientDataProperties() {
		super();
	}
}

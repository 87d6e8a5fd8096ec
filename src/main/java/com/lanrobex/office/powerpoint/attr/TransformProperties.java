package com.lanrobex.office.powerpoint.attr;

/**
 * Transform attributes: 2001 rotation, 2002/2003 flips, 2004-2007 offset and size (EMU), 2008-2011 child offset and size.
 */
public class TransformProperties extends PropertyMap {
	public TransformProperties() {
		super();
	}
}

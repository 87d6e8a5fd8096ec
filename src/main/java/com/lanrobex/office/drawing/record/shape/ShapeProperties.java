package com.lanrobex.office.drawing.record.shape;

import com.lanrobex.office.drawing.record.property.ArrayProperty;
import com.lanrobex.office.drawing.record.property.SimpleProperty;

import org.apache.poi.ddf.AbstractEscherOptRecord;
import org.apache.poi.ddf.EscherComplexProperty;
import org.apache.poi.ddf.EscherProperty;
import org.apache.poi.ddf.EscherSimpleProperty;
import org.apache.poi.ddf.EscherSpRecord;

/**
 * The OfficeArtFOPT (0xF00B) of a shape. Property 63 is no FOPT property: it is made from the
 * fFlipH/fFlipV bits of the shape's OfficeArtFSP (bit 30 = horizontal, bit 31 = vertical).
 */
public class ShapeProperties {
	private final AbstractEscherOptRecord opt;
	private final EscherSpRecord sp;

	public ShapeProperties(AbstractEscherOptRecord opt, EscherSpRecord sp) {
		this.opt = opt;
		this.sp = sp;
	}

	/** a SimpleProperty or an ArrayProperty, or null when the shape has no such property */
	public Object getProperty(int id) {
		if (id == 63) {
			if (sp == null || (sp.getFlags() & (EscherSpRecord.FLAG_FLIPHORIZ | EscherSpRecord.FLAG_FLIPVERT)) == 0) {
				return null;
			}
			int flip = 0;
			if ((sp.getFlags() & EscherSpRecord.FLAG_FLIPHORIZ) != 0) {
				flip |= 1 << 30;
			}
			if ((sp.getFlags() & EscherSpRecord.FLAG_FLIPVERT) != 0) {
				flip |= 1 << 31;
			}
			return new SimpleProperty(63, flip);
		}
		if (opt == null) {
			return null;
		}
		EscherProperty property = opt.lookup(id);
		return convert(property);
	}

	static Object convert(EscherProperty property) {
		if (property == null) {
			return null;
		}
		if (property instanceof EscherComplexProperty) {
			return new ArrayProperty(property.getPropertyNumber(), ((EscherComplexProperty) property).getComplexData());
		}
		if (property instanceof EscherSimpleProperty) {
			return new SimpleProperty(property.getPropertyNumber(), ((EscherSimpleProperty) property).getPropertyValue());
		}
		return null;
	}

	/** pVertices (325) with its array header */
	public byte[] getVertices() {
		Object vertices = getProperty(325);
		return vertices instanceof ArrayProperty ? ((ArrayProperty) vertices).getData() : null;
	}

	/** pSegmentInfo (326) with its array header */
	public byte[] getSegments() {
		Object segments = getProperty(326);
		return segments instanceof ArrayProperty ? ((ArrayProperty) segments).getData() : null;
	}
}

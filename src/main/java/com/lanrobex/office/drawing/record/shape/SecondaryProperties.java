/*
 * Parses the unparsed body of a secondary property table into POI properties once, at
 * construction. getProperty then finds them by number and converts them to SimpleProperty or
 * ArrayProperty through ShapeProperties.convert.
 */
package com.lanrobex.office.drawing.record.shape;

import org.apache.poi.ddf.EscherProperty;
import org.apache.poi.ddf.EscherPropertyFactory;
import org.apache.poi.ddf.EscherRecord;
import org.apache.poi.ddf.UnknownEscherRecord;

import java.util.List;

/**
 * OfficeArtSecondaryFOPT (0xF121), which POI leaves unparsed.
 */
public class SecondaryProperties {
	private final List<EscherProperty> properties;

	public SecondaryProperties(EscherRecord record) {
		// Only an UnknownEscherRecord carries the raw body; any other record type gives an empty
		// property list.
		byte[] data = record instanceof UnknownEscherRecord ? ((UnknownEscherRecord) record).getData() : new byte[0];
		// The record instance supplies the property count that createProperties reads from the
		// data.
		this.properties = new EscherPropertyFactory().createProperties(data, 0, record.getInstance());
	}

	public Object getProperty(int id) {
		// The first property with a matching number wins; null when there is none.
		for (EscherProperty property : properties) {
			if (property.getPropertyNumber() == id) {
				return ShapeProperties.convert(property);
			}
		}
		return null;
	}
}

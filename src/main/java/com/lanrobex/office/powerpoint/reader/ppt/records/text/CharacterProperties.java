package com.lanrobex.office.powerpoint.reader.ppt.records.text;

import org.apache.poi.hslf.model.textproperties.TextPropCollection;

/**
 * TextCFException: the character properties of a run. Properties the run leaves unset come from
 * the master style level given as fallback.
 */
public class CharacterProperties {
	private final TextProps props;

	public CharacterProperties(TextPropCollection props, TextPropCollection fallback) {
		this.props = new TextProps(props, fallback);
	}

	/** the size in points, 0 when unset */
	public int getFontSize() {
		return props.value("font.size", 0);
	}

	public boolean isBold() {
		return props.flag("char_flags", 0);
	}

	public boolean isItalic() {
		return props.flag("char_flags", 1);
	}

	public boolean isUnderline() {
		return props.flag("char_flags", 2);
	}

	public boolean isShadow() {
		return props.flag("char_flags", 4);
	}

	public ColorIndex getColor() {
		return props.has("font.color") ? new ColorIndex(props.value("font.color", 0)) : null;
	}

	/** superscript (positive) or subscript (negative) offset in percent */
	public int getPosition() {
		return (short) props.value("superscript", 0);
	}

	public int getFontIndex() {
		return props.value("font.index", 0);
	}

	public int getEastAsianFontIndex() {
		return props.value("asian.font.index", 0);
	}

	public int getAnsiFontIndex() {
		return props.value("ansi.font.index", 0);
	}

	public int getSymbolFontIndex() {
		return props.value("symbol.font.index", 0);
	}
}

/*
 * Reads paragraph properties by name through TextProps, which tries the run's collection first and
 * then the master fallback. Each getter returns its stated default when neither collection has the
 * property. The bullet colour comes back wrapped as a ColorIndex, or null when absent, and tab
 * stops are copied into this package's TabStop objects.
 */
package com.lanrobex.office.powerpoint.reader.ppt.records.text;

import org.apache.poi.hslf.model.textproperties.HSLFTabStop;
import org.apache.poi.hslf.model.textproperties.HSLFTabStopPropCollection;
import org.apache.poi.hslf.model.textproperties.TextPropCollection;

import java.util.List;

/**
 * TextPFException: the paragraph properties of a run. Properties the run leaves unset come from
 * the master style level given as fallback.
 */
public class ParagraphProperties {
	private final TextProps props;

	public ParagraphProperties(TextPropCollection props, TextPropCollection fallback) {
		this.props = new TextProps(props, fallback);
	}

	/**
	 * Returns true when any property in the run or the fallback shares a bit with mask.
	 */
	public boolean isSet(int mask) {
		return props.isSet(mask);
	}

	public int getLeftMargin() {
		return props.value("text.offset", 0);
	}

	public int getIndent() {
		return props.value("bullet.offset", 0);
	}

	public int getAlignment() {
		return props.value("alignment", 0);
	}

	public int getDefaultTabSize() {
		return props.value("defaultTabSize", 0);
	}

	public int getTextDirection() {
		return props.value("textDirection", 0);
	}

	/** the wrap flags, or null when neither the run nor the master sets them */
	public Object getWrapFlags() {
		// This returns the TextProp found, not its value.
		return props.find("wrapFlags");
	}

	/**
	 * Unlike the value getters, these bit reads use the fallback only when the run's wrapFlags
	 * does not mark that bit as present.
	 */
	public boolean isCharWrap() {
		return props.flag("wrapFlags", 0);
	}

	public boolean isWordWrap() {
		return props.flag("wrapFlags", 1);
	}

	public boolean isOverflow() {
		return props.flag("wrapFlags", 2);
	}

	public int getFontAlign() {
		return props.value("fontAlign", 0);
	}

	public int getLineSpacing() {
		return props.value("linespacing", 100);
	}

	public int getSpaceBefore() {
		return props.value("spacebefore", 0);
	}

	public int getSpaceAfter() {
		return props.value("spaceafter", 0);
	}

	public boolean hasBullet() {
		return props.flag("paragraph_flags", 0);
	}

	public ColorIndex getBulletColor() {
		return props.has("bullet.color") ? new ColorIndex(props.value("bullet.color", 0)) : null;
	}

	public int getBulletSize() {
		return props.value("bullet.size", 100);
	}

	public int getBulletFontIndex() {
		return props.value("bullet.font", 0);
	}

	public boolean hasBulletChar() {
		return props.has("bullet.char");
	}

	public int getBulletChar() {
		return props.value("bullet.char", 0x2022);
	}

	public TabStops getTabStops() {
		Object tabs = props.find("tabStops");
		// Returns null both when there is no tabStops property and when it is not a tab-stop
		// collection.
		if (!(tabs instanceof HSLFTabStopPropCollection)) {
			return null;
		}
		List<HSLFTabStop> list = ((HSLFTabStopPropCollection) tabs).getTabStops();
		TabStop[] stops = new TabStop[list.size()];
		for (int i = 0; i < stops.length; i++) {
			HSLFTabStop stop = list.get(i);
			// A missing type becomes 0, otherwise the enum's ordinal is stored. The position is
			// cut down to a short.
			stops[i] = new TabStop((short) stop.getPosition(), stop.getType() == null ? 0 : stop.getType().ordinal());
		}
		return new TabStops(stops);
	}
}

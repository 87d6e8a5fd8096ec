/*
 * Maps raw enumeration numbers and shape names read from PowerPoint records to the model's values.
 * Most int mappings go through pick, which uses the number as an index into an enum's constants
 * and returns a fallback when it is out of range, so they depend on the declared order of those
 * constants. toLineDash uses an explicit switch instead, toShapeType looks the name up in a fixed
 * list, and normalizeAngle folds any angle into one turn.
 */
package com.lanrobex.office.powerpoint.convert.shapes;

import com.lanrobex.office.powerpoint.attr.LineDash;
import com.lanrobex.office.powerpoint.attr.enums.CompoundLine;
import com.lanrobex.office.powerpoint.attr.enums.LineCap;
import com.lanrobex.office.powerpoint.attr.enums.LineEndLength;
import com.lanrobex.office.powerpoint.attr.enums.LineEndType;
import com.lanrobex.office.powerpoint.attr.enums.LineEndWidth;
import com.lanrobex.office.powerpoint.attr.enums.LineJoin;
import com.lanrobex.office.powerpoint.attr.enums.PatternType;
import com.lanrobex.office.powerpoint.attr.enums.TextDirection;
import com.lanrobex.office.powerpoint.model.shapes.format.AutoFit;

/**
 * Maps [MS-ODRAW] / [MS-PPT] enumeration values to the model's values.
 */
final class ValueMapper {
	/** PlaceholderEnum, in order of its values */
	enum ClientType {
		/**
		 * Order matters: toClientType maps value n to the nth constant through pick, so inserting
		 * or moving a constant shifts every value after it.
		 */
		None, MasterTitle, MasterBody, MasterCenteredTitle, MasterSubtitle, MasterNotesSlideImage,
		MasterNotesBody, MasterDate, MasterSlideNumber, MasterFooter, MasterHeader, NotesSlideImage,
		NotesBody, Title, Body, CenteredTitle, Subtitle, VerticalTextTitle, VerticalTextBody, Object,
		Graph, Table, ClipArt, OrganizationChart, MediaClip, BitmapImage, VerticalObject, Picture
	}

	/** PlaceholderSize */
	enum ClientMode {
		/**
		 * toClientMode maps 0, 1 and 2 to these three in order, and anything else to Full.
		 */
		Full, Half, Quarter
	}

	/**
	 * The spellings returned by toShapeType; a name matches ignoring case, so "ELLIPSE" yields
	 * "ellipse".
	 */
	private static final String[] PRESETS = {"rect", "roundRect", "ellipse", "diamond", "triangle",
			"rtTriangle", "parallelogram", "trapezoid", "hexagon", "octagon", "plus", "star5", "rightArrow",
			"leftArrow", "upArrow", "downArrow", "leftRightArrow", "upDownArrow", "homePlate", "chevron",
			"pentagon", "cube", "can", "donut", "smileyFace", "line", "straightConnector1", "bentConnector2",
			"bentConnector3", "bentConnector4", "bentConnector5", "curvedConnector2", "curvedConnector3",
			"curvedConnector4", "curvedConnector5"};

	private ValueMapper() {
	}

	static AutoFit toAutoFit(int value) {
		// Only 0 gives Automatic; every other value, negative ones included, gives None.
		return value == 0 ? AutoFit.Automatic : AutoFit.None;
	}

	/** the preset geometry named by a shape name; rect for any other name */
	static String toShapeType(String name) {
		// A null name skips the search and falls through to "rect", as an unknown name does.
		if (name != null) {
			for (String preset : PRESETS) {
				if (preset.equalsIgnoreCase(name)) {
					return preset;
				}
			}
		}
		return "rect";
	}

	private static <T extends Enum<T>> T pick(T[] values, int index, T fallback) {
		// Negative and too-large indices both give the fallback, so toLineCap(-1) and
		// toLineCap(99) each return Flat instead of throwing.
		return index >= 0 && index < values.length ? values[index] : fallback;
	}

	static CompoundLine toCompoundLine(int value) {
		return pick(CompoundLine.values(), value, CompoundLine.SINGLE_LINE);
	}

	static LineDash toLineDash(int value) {
		// Several values share a result, e.g. 2 and 6 both give DASH; 1 and every value outside 0
		// to 10 reach the default, so toLineDash(1) and toLineDash(42) are DASH too.
		switch (value) {
		case 0:
			return LineDash.SOLID;
		case 2:
		case 6:
			return LineDash.DASH;
		case 3:
		case 5:
			return LineDash.DOT;
		case 4:
		case 8:
			return LineDash.DASH_DOT;
		case 7:
			return LineDash.LONG_DASH;
		case 9:
			return LineDash.LONG_DASH_DOT;
		case 10:
			return LineDash.LONG_DASH_DOT_DOT;
		default:
			return LineDash.DASH;
		}
	}

	static PatternType toPatternType(byte[] blipData) {
		return PatternType.pct50;
	}

	static LineEndType toLineEnd(int value) {
		return pick(LineEndType.values(), value, LineEndType.NONE);
	}

	static LineEndWidth toLineEndWidth(int value) {
		return pick(LineEndWidth.values(), value, LineEndWidth.Medium);
	}

	static LineEndLength toLineEndLength(int value) {
		return pick(LineEndLength.values(), value, LineEndLength.Medium);
	}

	static LineJoin toLineJoin(int value) {
		return pick(LineJoin.values(), value, LineJoin.Round);
	}

	static LineCap toLineCap(int value) {
		return pick(LineCap.values(), value, LineCap.Flat);
	}

	static ClientType toClientType(int value) {
		return pick(ClientType.values(), value, ClientType.None);
	}

	static ClientMode toClientMode(int value) {
		return pick(ClientMode.values(), value, ClientMode.Full);
	}

	static TextDirection toTextDirection(int value) {
		return pick(TextDirection.values(), value, TextDirection.Horizontal);
	}

	/** an angle in [0, 360) */
	static float normalizeAngle(float angle) {
		// Java's % keeps the sign of the dividend, so -90 % 360 is -90 and needs the +360 below to
		// become 270; 725 becomes 5 directly.
		float a = angle % 360f;
		return a < 0 ? a + 360f : a;
	}
}

/*
 * Converts the text records of one shape into appended text plus two range maps, one of character
 * attributes and one of paragraph attributes. Callers first supply the destination through
 * setTextBody, or through setOutput and both range setters, along with the master text styles and,
 * where needed, the style table and color scheme. They then call addPlaceholder or
 * convertParagraph once for each text block. convertParagraph takes the text either from the block
 * or from the master entry it references, and appends it. It then registers attributes from the
 * run properties through buildCharacterAttributes and buildParagraphAttributes, or, when there are
 * none, from the matching master style level through the attribute converters. Each range is
 * stored as an attributes object mapped to the index of its last character, counted from 0 for the
 * current block's text.
 */
package com.lanrobex.office.powerpoint.convert.shapes;

import com.lanrobex.office.graphics.color.RgbColor;
import com.lanrobex.office.powerpoint.attr.ShapeStyle;
import com.lanrobex.office.powerpoint.attributes.BooleanProperty;
import com.lanrobex.office.powerpoint.attributes.BulletValue;
import com.lanrobex.office.powerpoint.attributes.CharacterAttributes;
import com.lanrobex.office.powerpoint.attributes.CharacterBullet;
import com.lanrobex.office.powerpoint.attributes.ColorProperty;
import com.lanrobex.office.powerpoint.attributes.ColorValue;
import com.lanrobex.office.powerpoint.attributes.DimensionValue;
import com.lanrobex.office.powerpoint.attributes.EnumProperty;
import com.lanrobex.office.powerpoint.attributes.FontInfo;
import com.lanrobex.office.powerpoint.attributes.IntegerProperty;
import com.lanrobex.office.powerpoint.attributes.NoBullet;
import com.lanrobex.office.powerpoint.attributes.ParagraphAttributes;
import com.lanrobex.office.powerpoint.attributes.ReferenceValue;
import com.lanrobex.office.powerpoint.attributes.TabStopList;
import com.lanrobex.office.powerpoint.attributes.TabStopType;
import com.lanrobex.office.powerpoint.attributes.TabStopValue;
import com.lanrobex.office.powerpoint.attributes.types.StrikeType;
import com.lanrobex.office.powerpoint.attributes.types.TextAlignment;
import com.lanrobex.office.powerpoint.attributes.types.UnderlineType;
import com.lanrobex.office.powerpoint.document.content.TextBuffer;
import com.lanrobex.office.powerpoint.link.Link;
import com.lanrobex.office.powerpoint.model.shapes.TextBody;
import com.lanrobex.office.powerpoint.reader.ppt.records.scheme.ColorScheme;
import com.lanrobex.office.powerpoint.reader.ppt.records.slides.master.MasterStyleTable;
import com.lanrobex.office.powerpoint.reader.ppt.records.slides.master.MasterTextEntry;
import com.lanrobex.office.powerpoint.reader.ppt.records.text.CharacterProperties;
import com.lanrobex.office.powerpoint.reader.ppt.records.text.CharacterRun;
import com.lanrobex.office.powerpoint.reader.ppt.records.text.IndentLevelEntry;
import com.lanrobex.office.powerpoint.reader.ppt.records.text.IndentLevelList;
import com.lanrobex.office.powerpoint.reader.ppt.records.text.MasterStyleLevel;
import com.lanrobex.office.powerpoint.reader.ppt.records.text.MasterTextRef;
import com.lanrobex.office.powerpoint.reader.ppt.records.text.MasterTextStyle;
import com.lanrobex.office.powerpoint.reader.ppt.records.text.ParagraphProperties;
import com.lanrobex.office.powerpoint.reader.ppt.records.text.ParagraphRun;
import com.lanrobex.office.powerpoint.reader.ppt.records.text.RulerMargins;
import com.lanrobex.office.powerpoint.reader.ppt.records.text.StyleTextPropAtom;
import com.lanrobex.office.powerpoint.reader.ppt.records.text.TabStop;
import com.lanrobex.office.powerpoint.reader.ppt.records.text.TextBlock;
import com.lanrobex.office.powerpoint.reader.ppt.records.text.TextBytesAtom;
import com.lanrobex.office.powerpoint.reader.ppt.records.text.TextCharsAtom;
import com.lanrobex.office.powerpoint.reader.ppt.records.text.TextHeaderAtom;
import com.lanrobex.office.powerpoint.reader.ppt.records.text.TextRuler;
import com.lanrobex.office.powerpoint.text.RangeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ParagraphConverter
{
	/**
	 * Font descriptions are looked up by an Integer font index for every font reference attribute,
	 * and an index with no entry yields a reference to null. The map is read for every run, so it
	 * must come from the two-argument constructor before any conversion.
	 */
	private Map fonts;

	public ParagraphConverter()
	{
		super();
	}

	/**
	 * styleIndex selects which list of master entries styleSource.getStyles returns when a block
	 * refers to a master.
	 */
	public ParagraphConverter(int styleIndex, Map fonts)
	{
		this();
		this.styleIndex = styleIndex;
		this.fonts = fonts;
	}

	/**
	 * Maps indent levels 0 to 4 onto the matching left margin of the ruler; any other level,
	 * including a negative one, gives 0.
	 */
	private static int getRulerMargin(TextRuler tabPoints, int index)
	{
		RulerMargins margins = tabPoints.getMargins();

		switch (index)
		{
		case 0:
			return margins.getLeftMargin1();
		case 1:
			return margins.getLeftMargin2();
		case 2:
			return margins.getLeftMargin3();
		case 3:
			return margins.getLeftMargin4();
		case 4:
			return margins.getLeftMargin5();
		default:
			return 0;
		}
	}

	/**
	 * Turns a stored color into an opaque RgbColor, or returns null for the raw value -1.
	 */
	private RgbColor toColor(int rawColor)
	{
		if (rawColor == -1)
			return null;

		// The >> keeps the sign, so a value with its top bit set gives a negative opcode and is
		// never looked up in the scheme. For 0x05000000 the opcode is 5 and the low 24 bits are 0,
		// so scheme entry 5 is used. For 0x05000001 the value is used as it is, and a raw 0 takes
		// scheme entry 0.
		int opcode = rawColor >> 24;
		int color = rawColor;

		// an empty low part with a top byte of 0..7 is looked up in the color scheme
		if (0 == rawColor % 0x1000000 && opcode >= 0 && opcode <= 0x07)
		{
			// colorScheme must be set before a color of this form is converted.
			color = colorScheme.getColor(opcode);
		}

		// swap the outer components and make the color opaque
		RgbColor simpleColor = new RgbColor(color, true);
		return new RgbColor(simpleColor.getBlue(), simpleColor.getGreen(), simpleColor.getRed(), 255);
	}
	
	/**
	 * Builds ParagraphAttributes for each run into paragraphRanges. It returns the empty attributes
	 * chained after the last run, or null when there are no runs.
	 */
	private ParagraphAttributes buildParagraphAttributes(int textType, ParagraphRun[] styles, TextRuler tabPoints, CharacterAttributes styleRef)
	{
		ParagraphAttributes tailStyle = null;

		// This is a running end offset. With two runs of stored length 5 and 4, the first is
		// mapped to index 4, and the shortened last run (3) to index 7.
		int lastEnd = 0;
		for (int i = 0; i != styles.length; ++i)
		{
			ParagraphRun style = styles[i];

			// the last run covers one character less than its stored length
			int length = i == styles.length - 1 ? style.getLength() - 1 : style.getLength();

			ParagraphProperties properties = style.getProperties();

			ParagraphAttributes result = new ParagraphAttributes();

			// The indent level selects both the ruler margin and the ruler indent, and is also
			// stored as key 203.
			short position = style.getIndentLevel();

			// a text ruler takes precedence over the margins of the properties
			int value = tabPoints != null ? getRulerMargin(tabPoints, position) : properties.getLeftMargin();
			
			// 1587.5 EMU per master unit
			result.set(201, DimensionValue.create(2, (int)(value * 1587.5f)));
			result.set(203,
					IntegerProperty.create(position));
			
			// The hanging indent is the first-line indent minus the left margin of the same level,
			// so a negative result puts the first line left of the others. With a ruler, both
			// values come from its fields for that level; without one, they come from the run's
			// properties.
			float delta = 0;
			if (tabPoints != null) {			
				RulerMargins margins = tabPoints.getMargins();
				float indent = 0;
				switch(position){
				case 0:
					indent = margins.getIndent1();
					break;
				case 1:
					indent = margins.getIndent2();
					break;
				case 2:
					indent = margins.getIndent3();
					break;
				case 3:
					indent = margins.getIndent4();
					break;
				case 4:
					indent = margins.getIndent5();
					break;
				default:
					indent = 0;
					break;
				}
				delta = indent - getRulerMargin(tabPoints, position);
			} else {
				delta = properties.getIndent() - properties.getLeftMargin();
			}
			
			// An indent of 0 with a margin of 288 gives -288, which is stored as -457200.
			result.set(204, DimensionValue.create(2, (int)(delta * 1587.5f)));

			// Without the mask bit, text types 0 and 6 default to centered and every other type to
			// left.
			TextAlignment horizontalAlignment;

			// the stored alignment only applies when its mask bit is set
			if (properties.isSet(2048))
				horizontalAlignment = TextConversions.toAlignment(properties.getAlignment());
			else if (0 == textType || 6 == textType) 
				horizontalAlignment = TextAlignment.Center;
			else
				horizontalAlignment = TextAlignment.Left;

			result.set(205,
					EnumProperty.create(horizontalAlignment));

			// The default tab size goes in unscaled, unlike margins and indents, even though it
			// uses the same unit code 2.
			result.set(206, DimensionValue.create(2, properties.getDefaultTabSize()));

			// Key 207 is true only when the stored text direction is exactly 1.
			result.set(207, BooleanProperty.valueOf(1 == properties.getTextDirection()));

			// When the run has no wrap flags at all, character wrap and word wrap default to true
			// and overflow to false.
			result.set(208,
					properties.getWrapFlags() == null ? BooleanProperty.TRUE : BooleanProperty
							.valueOf(properties.isCharWrap()));
			

			result.set(209,
					EnumProperty.create(TextConversions.toFontAlign(properties.getFontAlign())));

			result.set(210,
					properties.getWrapFlags() == null ? BooleanProperty.TRUE : BooleanProperty
							.valueOf(properties.isWordWrap()));
			
			result.set(211,
					properties.getWrapFlags() == null ? BooleanProperty.FALSE : BooleanProperty
							.valueOf(properties.isOverflow()));

			// Line spacing and the spaces before and after are multiplied by 100 and divided by 5,
			// so a stored 100 becomes 2000 under unit code 3.
			result.set(212,
					DimensionValue.create(3, properties.getLineSpacing() * 100 / 5));

			result.set(213,
					DimensionValue.create(3, properties.getSpaceBefore() * 100 / 5));

			result.set(214,
					DimensionValue.create(3, properties.getSpaceAfter() * 100 / 5));

			// Keys 215 to 217 are set only for runs with a bullet. Key 218 gets a character bullet
			// only when a bullet character is also present, so a bullet without one leaves 218
			// unset.
			if (properties.hasBullet())
			{
				// A missing bullet color gives the default color value. Otherwise the raw value
				// passes through toColor, with its scheme lookup and component swap.
				result.set(215, properties
						.getBulletColor() == null ? ColorValue.DEFAULT : ColorValue
						.fromRgb(toColor(properties.getBulletColor().getValue()).getRgb()));

				// The bullet size is multiplied by 100, so 80 becomes 8000.
				result.set(216, DimensionValue.create(3, properties
						.getBulletSize() * 100));

				result.set(217, new ReferenceValue(
						(FontInfo) fonts.get(new Integer(
								properties.getBulletFontIndex()))));

				if (properties.hasBulletChar())
				{
					BulletValue bullet = CharacterBullet.create((char)properties.getBulletChar());

					result.set(218, bullet);
				}
			}
			else
			{
				BulletValue bullet = NoBullet.getInstance();

				result.set(218, bullet);
			}
			
			// Key 219 is set on every run, as an empty list when the properties carry no tab
			// stops.
			TabStopList sl = new TabStopList(new ArrayList());
			if(properties.getTabStops() != null){
				List collection = new ArrayList();
				// Only the first getCount stops are read. Each becomes a TabStopValue of its
				// position and converted type, kept in stored order.
				short keyCount = properties.getTabStops().getCount();
				TabStop[] pairs = properties.getTabStops().getStops();

				for (int k = 0; k != keyCount; ++k)
				{
					short key = pairs[k].getPosition();
					TabStopType entryValue = TextConversions.toTabStopType(pairs[k].getType());

					TabStopValue pair = new TabStopValue(key, entryValue);

					collection.add(pair);
				}
				sl = new TabStopList(collection);
			}
			result.set(219, sl);

			// the last run refers to the other styles and ends with an empty set
			if (i == styles.length - 1)
			{
				// Only the last run carries the key 221 reference; earlier runs have none.
				result.set(221, new ReferenceValue(styleRef));

				// The empty tail is chained after the last run and is what the method returns.
				tailStyle = new ParagraphAttributes();

				result.setNext(tailStyle);
			}

			lastEnd += length;

			// The map receives the attributes object and the inclusive index of the run's last
			// character.
			paragraphRanges.put(result, lastEnd - 1);
		}
		
		return tailStyle;
	}

	/**
	 * Builds CharacterAttributes for each run into characterRanges and returns the empty attributes
	 * chained after the last run, or null for no runs. The last run is one character shorter, as
	 * in buildParagraphAttributes.
	 */
	private CharacterAttributes buildCharacterAttributes(CharacterRun[] lineLevels)
	{
		CharacterAttributes tailStyle = null;

		int lastEnd = 0;
		for (int i = 0; i != lineLevels.length; ++i)
		{
			CharacterRun style = lineLevels[i];

			// The same shortening of the last run as for paragraphs means both maps end at the
			// same index when the stored run totals agree.
			int length = i == lineLevels.length - 1 ? style.getLength() - 1 : style.getLength();

			CharacterProperties characterStyle = style.getProperties();

			CharacterAttributes result = new CharacterAttributes();

			// a size of 0 falls back to 1800
			int fontSize = characterStyle.getFontSize();
			// A stored 24 becomes 2400, and 0 becomes 1800, as if 18 had been stored.
			if (fontSize == 0)
				fontSize = 1800;
			else
				fontSize *= 100;

			result.set(101, BooleanProperty.valueOf(characterStyle.isShadow()));

			result.set(104, DimensionValue.create(3,
					fontSize));

			result.set(105, BooleanProperty.valueOf(characterStyle.isBold()));

			result.set(106, BooleanProperty.valueOf(characterStyle.isItalic()));

			// Keys 107 and 112 receive the same color, each converted separately from the run's
			// color through toColor; a run without a color gets the default value for both.
			result.set(107, new ColorProperty(
					characterStyle.getColor() == null ? ColorValue.DEFAULT : ColorValue.fromRgb(toColor(characterStyle
							.getColor().getValue()).getRgb())));

			// Underline is reduced to two cases, single or none.
			result.set(110, EnumProperty.create(characterStyle.isUnderline()
					? UnderlineType.SINGLE : UnderlineType.NONE));

			result.set(112, new ColorProperty(
					characterStyle.getColor() == null ? ColorValue.DEFAULT : ColorValue.fromRgb(toColor(characterStyle
							.getColor().getValue())
							.getRgb())));

			// Strike-through is always None, and the properties are not consulted for it.
			result.set(113, EnumProperty
					.create(StrikeType.None));

			// The baseline position is multiplied by 1000 under unit code 1, so 30 becomes 30000.
			result.set(119,
					DimensionValue.create(1, 1000 * characterStyle.getPosition()));

			// Four font references come from four separate indexes in the properties, each looked
			// up in fonts.
			result.set(126, new ReferenceValue(
					(FontInfo) fonts.get(new Integer(
							characterStyle.getFontIndex()))));

			result.set(127, new ReferenceValue(
					(FontInfo) fonts.get(new Integer(
							characterStyle.getEastAsianFontIndex()))));

			result.set(128, new ReferenceValue(
					(FontInfo) fonts.get(new Integer(
							characterStyle.getAnsiFontIndex()))));

			result.set(129, new ReferenceValue(
					(FontInfo) fonts.get(new Integer(
							characterStyle.getSymbolFontIndex()))));

			// Keys 130 and 131 are always set, as references to null.
			result.set(130, new ReferenceValue(null));

			result.set(131, new ReferenceValue(null));

			// The last run gets an empty attributes object chained after it, in the same way as in
			// buildParagraphAttributes.
			if (i == lineLevels.length - 1)
			{
				tailStyle = new CharacterAttributes();

				result.setNext(tailStyle);
			}

			lastEnd += length;

			characterRanges.put(result, lastEnd - 1);
		}
		return tailStyle;
	}

	/**
	 * The master text styles are searched by text type to find the style for a block;
	 * setMasterStyles replaces null with an empty array.
	 */
	private MasterTextStyle[] levels;
	/**
	 * Holds the id of the block most recently passed to convertParagraph.
	 */
	private int sourceId;
	/**
	 * Set only by the two-argument constructor; otherwise it stays 0.
	 */
	private int styleIndex;
	/**
	 * Source of master entries. When it is null, a block with a master reference produces no text
	 * and no ranges.
	 */
	private MasterStyleTable styleSource;
	/**
	 * The scheme that toColor reads for colors given as a scheme index.
	 */
	private ColorScheme colorScheme;
	/**
	 * The destination maps for attribute ranges, taken from the text body by setTextBody.
	 */
	private RangeMap characterRanges;
	private RangeMap paragraphRanges;
	/**
	 * Receives the converted text through emit.
	 */
	private TextBuffer output;

	private void emit(String string)
	{
		output.append(string);
	}

	public final void setStyleSource(
			MasterStyleTable styleSource)
	{
		this.styleSource = styleSource;
	}

	public final void setColorScheme(
			ColorScheme colorScheme)
	{
		this.colorScheme = colorScheme;
	}

	/**
	 * Writes the text to output and registers attribute ranges in characterRanges and
	 * paragraphRanges, which must be set first with output and levels. Text comes from the
	 * referenced master entry when a master reference exists, otherwise from the block itself.
	 */
	public final void convertParagraph(TextBlock paragraph)
	{		
		// Recorded before any early return, so it holds this block's id even when nothing is
		// written.
		this.sourceId = paragraph.getId();

		MasterTextRef masterRef = paragraph.getMasterStyleRef(); 

		// With a master reference, the header, the text and the run properties all come from the
		// referenced entry instead of from the block. Nothing is written when styleSource is null
		// or the index is out of range.
		if (masterRef != null)
		{
			int level = masterRef.getIndex();

			if (styleSource != null)
			{
				MasterTextEntry[] styleTypes = styleSource
						.getStyles(this.styleIndex);
				// An index at or past the end of the list skips the block without output.
				if (level < styleTypes.length)
				{
					MasterTextEntry styleSet = styleTypes[level];

					TextHeaderAtom textHeader = styleSet.getTextHeader();
					TextCharsAtom textChars = styleSet.getTextChars();
					TextBytesAtom textBytes = styleSet.getTextBytes();

					// When neither text atom is present, the method returns before writing any
					// text or ranges.
					if (textChars == null && textBytes == null)
						return;

					String string;
					// The chars atom takes precedence over the bytes atom when both exist, and
					// either way prepareText receives the header's text type.
					if (textChars != null)
					{
						string = textChars.getText();
						string = TextConversions.prepareText(string, textHeader.getTextType());
					}
					else
					{
						if (textBytes == null)
							string = null;
						else
						{
							string = textBytes.getText();
							string = TextConversions.prepareText(string, textHeader.getTextType());
						}
					}

					int textType = textHeader.getTextType();

					// The first level with the same text type wins. lineStyle stays null when none
					// matches and the type is not 4.
					MasterTextStyle lineStyle = null;
					for (int n = 0; n != levels.length; ++n)
					{
						if (levels[n].getTextType() == textType)
						{
							lineStyle = levels[n];
							break;
						}
					}

					// type 4 falls back to the style of type 1
					if (4 == textType && lineStyle == null)
					{
						for (int n = 0; n != levels.length; ++n)
						{
							if (levels[n].getTextType() == 0x01)
							{
								lineStyle = levels[n];
								break;
							}
						}
					}

					// The text is appended before its ranges are registered, and range offsets
					// restart at 0 for this text.
					emit(string);

					StyleTextPropAtom cp = styleSet.getStyleTextProps();

					if (cp != null)
					{
						// The runs are read only after parse is given the length of the text just
						// emitted. No ruler is passed here, so margins and indents come from each
						// run's properties.
						cp.parse(string.length());

						// buildCharacterAttributes runs first because its result is an argument, so
						// character ranges go into the map before paragraph ranges. Its trailing
						// empty attributes become the reference target of the last paragraph run.
						buildParagraphAttributes(textType, cp.getParagraphRuns(), null, buildCharacterAttributes(cp.getCharacterRuns()));
					}
					else
					{
						// Without run properties, attributes come from master style levels through
						// these converters, producing one character object and one paragraph
						// object per range.
						ParagraphAttributesConverter paraConverter = new ParagraphAttributesConverter(fonts);

						CharacterAttributesConverter charConverter = new CharacterAttributesConverter(
								fonts);

						// The indent level entries are taken from the block itself, even on this
						// master path.
						IndentLevelList indentLevels = paragraph.getIndentLevels();
						if (indentLevels != null)
						{
							IndentLevelEntry[] breaks = indentLevels.getEntries();
							MasterStyleLevel[] run = lineStyle.getLevels();

							// from type 5 on, only breaks whose level matches the master level are used
							if (textType >= 5)
							{
								int lastEnd = 0;
								for (int i = 0; i != breaks.length; ++i)
								{
									IndentLevelEntry lineBreak = breaks[i];
									// Each break takes the master level with its own level. When
									// none matches, the entry is skipped, and no range is added
									// for its characters.
									MasterStyleLevel lineRun = null;
									for (int n = 0; n != run.length && lineRun == null; ++n)
										if (run[n].getLevel() == lineBreak.getLevel())
											lineRun = run[n];
									if (lineRun != null)
									{
										// lastEnd is the entry's own end rather than a running
										// sum: entries ending at 10 and 25 give ranges ending at 9
										// and 24.
										lastEnd = lineBreak.getEnd();
										int charLevel = lineBreak.getLevel();
										CharacterAttributes charAttrs = charConverter.convert(lineRun.getCharacterProperties());
										characterRanges.put(charAttrs, lastEnd - 1);
										// The paragraph converter receives the entry's level along
										// with the character attributes made for the same range.
										ParagraphAttributes paraAttrs = paraConverter.convert(charLevel, lineRun.getParagraphProperties(), charAttrs);
										paragraphRanges.put(paraAttrs, lastEnd - 1);
									}
								}
							}
							else
							{
								int lastEnd = 0;
								for (int i = 0; i != breaks.length; ++i)
								{
									IndentLevelEntry lineBreak = breaks[i];
									// below type 5, master level n is indent level n
									MasterStyleLevel lineRun = run[lineBreak.getLevel()];
									lastEnd = lineBreak.getEnd();
									int charLevel = lineBreak.getLevel();
									CharacterAttributes charAttrs = charConverter.convert(lineRun.getCharacterProperties());
									characterRanges.put(charAttrs, lastEnd - 1);
									ParagraphAttributes paraAttrs = paraConverter.convert(charLevel, lineRun.getParagraphProperties(), charAttrs);
									paragraphRanges.put(paraAttrs, lastEnd - 1);
								}
							}
						}
						else
						{
							// Without indent levels, the whole text becomes one range built from
							// master level 0 with paragraph level 0, so a 12-character text gives
							// a range ending at index 11.
							if (textType == 0 || 6 == textType)
							{
								MasterStyleLevel lineRun = lineStyle.getLevels()[0];
								int lastEnd = string.length();
								CharacterAttributes charAttrs = charConverter.convert(lineRun.getCharacterProperties());
								characterRanges.put(charAttrs, lastEnd - 1);
								ParagraphAttributes paraAttrs = paraConverter.convert(0, lineRun.getParagraphProperties(), charAttrs);
								paragraphRanges.put(paraAttrs, lastEnd - 1);
							}
							else
							{
								MasterStyleLevel lineRun = lineStyle.getLevels()[0];
								int lastEnd = string.length();
								CharacterAttributes charAttrs = charConverter.convert(lineRun.getCharacterProperties());
								characterRanges.put(charAttrs, lastEnd - 1);
								ParagraphAttributes paraAttrs = paraConverter.convert(0, lineRun.getParagraphProperties(), charAttrs);
								paragraphRanges.put(paraAttrs, lastEnd - 1);
							}
						}
					}
				}
			}
		}
		else
		{
			// Without a master reference, the block's own header, text and run properties are
			// used, and its text ruler is passed on so ruler margins replace property margins.
			TextHeaderAtom textHeader = paragraph.getTextHeader();
			TextCharsAtom textChars = paragraph.getTextChars();
			TextBytesAtom textBytes = paragraph.getTextBytes();

			// When neither text atom is present, nothing is written.
			if (textChars == null && textBytes == null)
				return;

			String string;
			int textType = textHeader.getTextType();

			if (textChars != null)
			{
				string = textChars.getText();

				string = TextConversions.prepareText(string, textType);
			}
			else
			{
				if (textBytes == null)
					string = null;
				else
				{
					string = textBytes.getText();

					string = TextConversions.prepareText(string, textType);
				}
			}

			// The style lookup follows the same first-match rule as the master path.
			MasterTextStyle lineStyle = null;
			for (int n = 0; n != levels.length; ++n)
			{
				if (levels[n].getTextType() == textType)
				{
					lineStyle = levels[n];
					break;
				}
			}

			// type 4 falls back to the style of type 1
			if (4 == textType && lineStyle == null)
			{
				for (int n = 0; n != levels.length; ++n)
				{
					if (levels[n].getTextType() == 0x01)
					{
						lineStyle = levels[n];
						break;
					}
				}
			}

			// The text is appended before the ranges, whose offsets start at 0 for this text.
			emit(string);

			StyleTextPropAtom cp = paragraph.getStyleTextProps();
			// The ruler may be null, and buildParagraphAttributes then reads margins and indents
			// from the properties.
			TextRuler tabStops = paragraph.getTextRuler();

			if (cp != null)
			{
				cp.parse(string.length());

				buildParagraphAttributes(textType, cp.getParagraphRuns(), tabStops, buildCharacterAttributes(cp
						.getCharacterRuns()));
			}
			else
			{
				ParagraphAttributesConverter paraConverter = new ParagraphAttributesConverter(fonts);

				CharacterAttributesConverter charConverter = new CharacterAttributesConverter(
						fonts);

				// The block's indent level entries decide the ranges when present, each entry
				// ending one range at its own end offset.
				IndentLevelList indentLevels = paragraph.getIndentLevels();
				if (indentLevels != null)
				{
					IndentLevelEntry[] breaks = indentLevels.getEntries();
					MasterStyleLevel[] run = lineStyle.getLevels();

					if (textType >= 5)
					{
						int lastEnd = 0;
						for (int i = 0; i != breaks.length; ++i)
						{
							IndentLevelEntry lineBreak = breaks[i];

							// the master level with the break's own level; a break without one is skipped
							MasterStyleLevel lineRun = null;
							for (int n = 0; n != run.length && lineRun == null; ++n)
								if (run[n].getLevel() == lineBreak.getLevel())
									lineRun = run[n];

							if (lineRun != null)
							{
								// For example, entries with levels 0 and 1 ending at 8 and 20 give
								// ranges ending at 7 and 19, provided both levels exist among the
								// master levels.
								lastEnd = lineBreak.getEnd();

								int charLevel = lineBreak.getLevel();

								CharacterAttributes charAttrs = charConverter.convert(lineRun.getCharacterProperties());

								characterRanges.put(charAttrs, lastEnd - 1);

								ParagraphAttributes paraAttrs = paraConverter.convert(charLevel, lineRun.getParagraphProperties(), charAttrs);

								paragraphRanges.put(paraAttrs, lastEnd - 1);
							}
						}
					}
					else
					{
						int lastEnd = 0;
						for (int i = 0; i != breaks.length; ++i)
						{
							IndentLevelEntry lineBreak = breaks[i];

							// below type 5, master level n is indent level n
							MasterStyleLevel lineRun = run[lineBreak.getLevel()];

							lastEnd = lineBreak.getEnd();

							int charLevel = lineBreak.getLevel();

							CharacterAttributes charAttrs = charConverter.convert(lineRun.getCharacterProperties());

							characterRanges.put(charAttrs, lastEnd - 1);

							ParagraphAttributes paraAttrs = paraConverter.convert(charLevel, lineRun.getParagraphProperties(), charAttrs);

							paragraphRanges.put(paraAttrs, lastEnd - 1);
						}
					}
				}
				else
				{
					// Without indent levels, the whole text forms one range built from master
					// level 0, ending at the index of its last character.
					if (textType == 0 || 6 == textType)
					{
						MasterStyleLevel lineRun = lineStyle.getLevels()[0];

						int lastEnd = string.length();

						CharacterAttributes charAttrs = charConverter.convert(lineRun.getCharacterProperties());

						characterRanges.put(charAttrs, lastEnd - 1);

						ParagraphAttributes paraAttrs = paraConverter.convert(0, lineRun.getParagraphProperties(), charAttrs);

						paragraphRanges.put(paraAttrs, lastEnd - 1);
					}
					else
					{
						MasterStyleLevel lineRun = lineStyle.getLevels()[0];

						int lastEnd = string.length();

						CharacterAttributes charAttrs = charConverter.convert(lineRun.getCharacterProperties());

						characterRanges.put(charAttrs, lastEnd - 1);

						ParagraphAttributes paraAttrs = paraConverter.convert(0, lineRun.getParagraphProperties(), charAttrs);

						paragraphRanges.put(paraAttrs, lastEnd - 1);
					}
				}
			}
		}
	}

	/**
	 * Must be set before convertParagraph, because emit appends to it.
	 */
	public final void setOutput(TextBuffer output)
	{
		this.output = output;
	}

	/**
	 * Must be set before convertParagraph whenever a block has text.
	 */
	public final void setCharacterRanges(RangeMap characterRanges)
	{
		this.characterRanges = characterRanges;
	}

	/**
	 * Unlike setMasterStyles, this stores a null as it is, and convertParagraph reads
	 * levels.length, so it needs an array.
	 */
	public final void setLevels(MasterTextStyle[] levels)
	{
		this.levels = levels;
	}

	/**
	 * Must be set before convertParagraph whenever a block has text.
	 */
	public final void setParagraphRanges(RangeMap paragraphRanges)
	{
		this.paragraphRanges = paragraphRanges;
	}

	private ShapeStyle listStyle;
	private Link shapeId;

	/**
	 * Delegates to setStyleSource.
	 */
	public final void setSlideList(MasterStyleTable slideList)
	{
		setStyleSource(slideList);
	}

	/**
	 * A null array becomes an empty one, so no text type finds a master style.
	 */
	public final void setMasterStyles(MasterTextStyle[] styles)
	{
		setLevels(styles != null ? styles : new MasterTextStyle[0]);
	}

	/**
	 * Text goes to the body's buffer, character ranges to characterRanges and paragraph ranges to
	 * paragraphRanges.
	 */
	public final void setTextBody(TextBody body)
	{
		setOutput(body.getText());
		setCharacterRanges(body.getCharacterRanges());
		setParagraphRanges(body.getParagraphRanges());
	}

	public final void setListStyle(ShapeStyle listStyle)
	{
		this.listStyle = listStyle;
	}

	public final void setShapeId(Link shapeId)
	{
		this.shapeId = shapeId;
	}

	/**
	 * Converts the text of one shape into the text body set before. Run properties left unset fall
	 * back to the master style of the text's type, where the master has one.
	 */
	public final void addPlaceholder(TextBlock record)
	{
		// The block's own run properties receive the master style for its header's text type
		// first.
		attachMasterStyle(record.getTextHeader(), record.getStyleTextProps());
		// With a master reference, the referenced entry's run properties receive one too; an
		// out-of-range index skips only this step.
		if (record.getMasterStyleRef() != null && styleSource != null)
		{
			MasterTextEntry[] entries = styleSource.getStyles(this.styleIndex);
			int index = record.getMasterStyleRef().getIndex();
			if (index < entries.length)
				attachMasterStyle(entries[index].getTextHeader(), entries[index].getStyleTextProps());
		}
		// Conversion runs after the styles are attached, so the property atoms it parses already
		// carry their master styles.
		convertParagraph(record);
	}

	/**
	 * Gives props the first level whose text type equals the header's. Does nothing when the
	 * header, props or levels is null, or when no level matches.
	 */
	private void attachMasterStyle(TextHeaderAtom header, StyleTextPropAtom props)
	{
		if (header == null || props == null || levels == null)
			return;
		for (int n = 0; n != levels.length; ++n)
		{
			if (levels[n].getTextType() == header.getTextType())
			{
				props.setMasterStyle(levels[n]);
				return;
			}
		}
	}

}

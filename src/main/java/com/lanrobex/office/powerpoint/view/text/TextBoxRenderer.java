/*
 * Turns a shape's text body into StaticLayouts, one per paragraph split at '\r', each wrapped in a
 * ParagraphBox and appended to a LayoutTree, then draws them stacked down from the top inset.
 * Layout happens in pixels: slide-unit sizes such as the box width, font sizes and insets are
 * multiplied by scale, and draw undoes the slide view's scaling with 1/scale so those pixels land
 * where expected. Character runs become Android spans, while paragraph attributes supply bullets,
 * alignment and spacing.
 */
package com.lanrobex.office.powerpoint.view.text;

import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;

import com.lanrobex.office.powerpoint.attr.Length;
import com.lanrobex.office.powerpoint.attr.TextBodyProperties;
import com.lanrobex.office.powerpoint.attributes.BooleanProperty;
import com.lanrobex.office.powerpoint.attributes.CharacterAttributes;
import com.lanrobex.office.powerpoint.attributes.CharacterBullet;
import com.lanrobex.office.powerpoint.attributes.ColorProperty;
import com.lanrobex.office.powerpoint.attributes.DimensionValue;
import com.lanrobex.office.powerpoint.attributes.EnumProperty;
import com.lanrobex.office.powerpoint.attributes.FontInfo;
import com.lanrobex.office.powerpoint.attributes.ParagraphAttributes;
import com.lanrobex.office.powerpoint.attributes.ReferenceValue;
import com.lanrobex.office.powerpoint.attributes.types.TextAlignment;
import com.lanrobex.office.powerpoint.attributes.types.UnderlineType;
import com.lanrobex.office.powerpoint.model.shapes.TextBody;
import com.lanrobex.office.powerpoint.model.shapes.TextShape;
import com.lanrobex.office.powerpoint.view.layout.Box;
import com.lanrobex.office.powerpoint.view.layout.Cursor;
import com.lanrobex.office.powerpoint.view.layout.LayoutTree;

/**
 * Lays the text body of a shape out in a LayoutTree, one box per paragraph, and draws it.
 */
public class TextBoxRenderer {
	private static final float EMU_PER_POINT = 12700f;

	/**
	 * Lays out the text of shape for a box width × height EMU at scale pixels per EMU; null when
	 * the shape has no text.
	 */
	public static LayoutTree layout(TextShape shape, float width, float scale) {
		TextBody body = shape.getTextBody();
		String text = body.getText().toString();
		if (text.length() == 0) {
			return null;
		}
		TextBodyProperties props = shape.getBodyProperties();
		// The wrap width in pixels is the box width minus insets 1907 and 1909, each 91440 EMU
		// when absent, but never below 1.
		int wrapWidth = Math.max(1, (int) ((width - inset(props, 1907, 91440) - inset(props, 1909, 91440)) * scale));
		LayoutTree tree = new LayoutTree();
		int start = 0;
		// The <= bound makes text ending in '\r' produce a final empty paragraph; "ab\rc" gives
		// [0,2) and [3,4), after which start is 5 and the loop ends.
		while (start <= text.length()) {
			int end = text.indexOf('\r', start);
			if (end < 0) {
				end = text.length();
			}
			ParagraphAttributes paragraph = (ParagraphAttributes) body.getParagraphRanges().get(start);
			SpannableStringBuilder string = new SpannableStringBuilder();
			Object bullet = paragraph == null ? null : paragraph.get(218);
			// A character bullet and a space are prefixed only to non-empty paragraphs, and the
			// prefix length then shifts every run's span offsets.
			if (bullet instanceof CharacterBullet && end > start) {
				string.append(((CharacterBullet) bullet).getCharacter()).append(' ');
			}
			int prefix = string.length();
			string.append(text, start, end);
			// Consecutive positions whose character range is the same object form one run, so each
			// run gets one set of spans; the bullet prefix takes the style of the paragraph's
			// first run.
			for (int i = start; i < end; ) {
				CharacterAttributes run = (CharacterAttributes) body.getCharacterRanges().get(i);
				int j = i + 1;
				while (j < end && body.getCharacterRanges().get(j) == run) {
					j++;
				}
				style(string, run, prefix + i - start, prefix + j - start, scale);
				if (i == start && prefix > 0) {
					style(string, run, 0, prefix, scale);
				}
				i = j;
			}
			TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
			CharacterAttributes first = (CharacterAttributes) body.getCharacterRanges().get(start);
			// The paint size, from the paragraph's first character, covers text without a size
			// span and sets the line height of an empty paragraph.
			paint.setTextSize(fontSize(first) * scale);
			StaticLayout layout = new StaticLayout(string, paint, wrapWidth, alignment(paragraph), 1f, 0f, false);
			int before = spacing(paragraph, 213, first, scale);
			int after = spacing(paragraph, 214, first, scale);
			// Each box's length counts the paragraph's characters plus its '\r', so the summed
			// lengths follow positions in the body text; boxes are appended at the tree's current
			// end.
			tree.cursorAt(tree.getLength()).add(new ParagraphBox(layout, end - start + 1, before, after));
			start = end + 1;
		}
		return tree;
	}

	/** draws the text of shape into the box at left, top (EMU) */
	public static void draw(Canvas canvas, TextShape shape, float left, float top, float width, float height, float scale) {
		LayoutTree tree = layout(shape, width, scale);
		if (tree == null) {
			return;
		}
		TextBodyProperties props = shape.getBodyProperties();
		canvas.save();
		canvas.translate(left, top);
		// After this scale one canvas unit is one pixel, matching the pixel sizes the layouts were
		// built with; the insets below are converted to pixels to match.
		canvas.scale(1f / scale, 1f / scale);
		float x = inset(props, 1907, 91440) * scale;
		// The top inset defaults to 45720 EMU, and paragraphs are stacked downward by each box's
		// height, which includes its spacing.
		float y = inset(props, 1908, 45720) * scale;
		Cursor cursor = tree.cursorAt(0);
		while (cursor.hasNext()) {
			Box box = (Box) cursor.next();
			((ParagraphBox) box).draw(canvas, x, y);
			y += box.getHeight();
		}
		canvas.restore();
	}

	private static float inset(TextBodyProperties props, int id, int defaultValue) {
		Object value = props == null ? null : props.get(id);
		return value instanceof Length ? ((Length) value).getValue() : defaultValue;
	}

	/** font size in EMU */
	private static float fontSize(CharacterAttributes run) {
		Object size = run == null ? null : run.get(104);
		// The size is in hundredths of a point and defaults to 1800: 18 pt × 12700 = 228600 EMU.
		int hundredths = size instanceof DimensionValue ? ((DimensionValue) size).getValue() : 1800;
		return hundredths / 100f * EMU_PER_POINT;
	}

	private static int spacing(ParagraphAttributes paragraph, int id, CharacterAttributes run, float scale) {
		Object value = paragraph == null ? null : paragraph.get(id);
		if (!(value instanceof DimensionValue)) {
			return 0;
		}
		// stored as percent of the line × 20; negative values are master units
		int v = ((DimensionValue) value).getValue();
		// For example 2000 gives one font height of space, and -240 gives 12 × 1587.5 = 19050 EMU.
		float emu = v >= 0 ? v / 2000f * fontSize(run) : -v / 20f * 1587.5f;
		return (int) (emu * scale);
	}

	private static Layout.Alignment alignment(ParagraphAttributes paragraph) {
		Object value = paragraph == null ? null : paragraph.get(205);
		// Only Center and Right change the alignment; anything else, including a missing value,
		// aligns to the start.
		Enum alignment = value instanceof EnumProperty ? ((EnumProperty) value).getValue() : null;
		if (alignment == TextAlignment.Center) {
			return Layout.Alignment.ALIGN_CENTER;
		}
		if (alignment == TextAlignment.Right) {
			return Layout.Alignment.ALIGN_OPPOSITE;
		}
		return Layout.Alignment.ALIGN_NORMAL;
	}

	private static void style(SpannableStringBuilder string, CharacterAttributes run, int from, int to, float scale) {
		if (run == null || from >= to) {
			return;
		}
		int flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
		// Sizes are absolute pixels, at least 1, so each run keeps its own size regardless of the
		// paint's size.
		string.setSpan(new AbsoluteSizeSpan(Math.max(1, (int) (fontSize(run) * scale))), from, to, flags);
		boolean bold = isTrue(run.get(105));
		boolean italic = isTrue(run.get(106));
		if (bold || italic) {
			// Bold and italic together become one StyleSpan rather than two.
			string.setSpan(new StyleSpan(bold && italic ? Typeface.BOLD_ITALIC : bold ? Typeface.BOLD : Typeface.ITALIC),
					from, to, flags);
		}
		Object color = run.get(107);
		if (color instanceof ColorProperty) {
			string.setSpan(new ForegroundColorSpan(((ColorProperty) color).getColor().getRgb()), from, to, flags);
		}
		Object underline = run.get(110);
		// Only the single underline type is drawn; other underline values add no span.
		if (underline instanceof EnumProperty && ((EnumProperty) underline).getValue() == UnderlineType.SINGLE) {
			string.setSpan(new UnderlineSpan(), from, to, flags);
		}
		Object font = run.get(126);
		// The typeface name comes from a FontInfo that attribute 126 references, and is applied as
		// a font family name.
		if (font instanceof ReferenceValue && ((ReferenceValue) font).getTarget() instanceof FontInfo) {
			String typeface = ((FontInfo) ((ReferenceValue) font).getTarget()).getTypeface();
			if (typeface != null) {
				string.setSpan(new TypefaceSpan(typeface), from, to, flags);
			}
		}
	}

	private static boolean isTrue(Object value) {
		return value instanceof BooleanProperty && ((BooleanProperty) value).booleanValue();
	}
}

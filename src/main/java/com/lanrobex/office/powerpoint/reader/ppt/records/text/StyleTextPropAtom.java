package com.lanrobex.office.powerpoint.reader.ppt.records.text;

import org.apache.poi.hslf.model.textproperties.TextPropCollection;

import java.util.List;

/**
 * StyleTextPropAtom (0x0FA1): the paragraph and character runs of one text. POI parses the runs
 * once the text length is known (parse).
 */
public class StyleTextPropAtom {
	private final org.apache.poi.hslf.record.StyleTextPropAtom atom;
	private MasterTextStyle masterStyle;

	public StyleTextPropAtom(org.apache.poi.hslf.record.StyleTextPropAtom atom) {
		this.atom = atom;
	}

	/** the master style whose levels stand in for properties the runs leave unset */
	public void setMasterStyle(MasterTextStyle masterStyle) {
		this.masterStyle = masterStyle;
	}

	public void parse(int textLength) {
		atom.setParentTextSize(textLength);
	}

	private MasterStyleLevel level(int indent) {
		if (masterStyle == null || masterStyle.getLevels().length == 0) {
			return null;
		}
		MasterStyleLevel[] levels = masterStyle.getLevels();
		return levels[Math.max(0, Math.min(indent, levels.length - 1))];
	}

	public ParagraphRun[] getParagraphRuns() {
		List<TextPropCollection> styles = atom.getParagraphStyles();
		ParagraphRun[] runs = new ParagraphRun[styles.size()];
		for (int i = 0; i < runs.length; i++) {
			MasterStyleLevel level = level(styles.get(i).getIndentLevel());
			runs[i] = new ParagraphRun(styles.get(i), level == null ? null : level.getParagraphCollection());
		}
		return runs;
	}

	public CharacterRun[] getCharacterRuns() {
		List<TextPropCollection> styles = atom.getCharacterStyles();
		CharacterRun[] runs = new CharacterRun[styles.size()];
		MasterStyleLevel level = level(0);
		for (int i = 0; i < runs.length; i++) {
			runs[i] = new CharacterRun(styles.get(i), level == null ? null : level.getCharacterCollection());
		}
		return runs;
	}
}

package com.lanrobex.office.powerpoint.reader.ppt.records.text;

import org.apache.poi.hslf.model.textproperties.TextPropCollection;
import org.apache.poi.hslf.record.TxMasterStyleAtom;

import java.util.List;

/**
 * TextMasterStyleAtom (0x0FA3): the levels of one text type's master style.
 */
public class MasterTextStyle {
	private final int textType;
	private final MasterStyleLevel[] levels;

	public MasterTextStyle(TxMasterStyleAtom atom) {
		this.textType = atom.getTextType();
		List<TextPropCollection> paragraphs = atom.getParagraphStyles();
		List<TextPropCollection> characters = atom.getCharacterStyles();
		int count = Math.min(paragraphs.size(), characters.size());
		levels = new MasterStyleLevel[count];
		for (int i = 0; i < count; i++) {
			// the level is stored in the atom only from text type 5 on
			int level = textType >= 5 ? paragraphs.get(i).getIndentLevel() : i;
			levels[i] = new MasterStyleLevel(level, paragraphs.get(i), characters.get(i));
		}
	}

	public int getTextType() {
		return textType;
	}

	public MasterStyleLevel[] getLevels() {
		return levels;
	}
}

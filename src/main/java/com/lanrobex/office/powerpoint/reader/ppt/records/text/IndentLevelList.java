/*
 * Turns POI's indent runs into entries, each holding the run's level and its cumulative end
 * offset.
 */
package com.lanrobex.office.powerpoint.reader.ppt.records.text;

import org.apache.poi.hslf.model.textproperties.IndentProp;
import org.apache.poi.hslf.record.MasterTextPropAtom;

import java.util.List;

/**
 * MasterTextPropAtom (0x0FA2): the indent level runs of a text.
 */
public class IndentLevelList {
	private final IndentLevelEntry[] entries;

	public IndentLevelList(MasterTextPropAtom atom) {
		List<IndentProp> indents = atom.getIndents();
		entries = new IndentLevelEntry[indents.size()];
		// This keeps a running total of characters covered. Runs of 5 and 3 characters give ends
		// of 5 and 8.
		int end = 0;
		for (int i = 0; i < entries.length; i++) {
			end += indents.get(i).getCharactersCovered();
			entries[i] = new IndentLevelEntry(indents.get(i).getIndentLevel(), end);
		}
	}

	public IndentLevelEntry[] getEntries() {
		return entries;
	}
}

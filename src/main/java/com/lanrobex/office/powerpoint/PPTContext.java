/*
 * Built once from a RecordStore after reading. The constructor takes the document container,
 * records the slide persist ids in slide-list order, the first slide number and the slide size,
 * and makes one link per BLIP store entry. Those links map to BlipEntry objects for getPicture and
 * are also reachable by BLIP store index through getPictureLinks. All state is filled in the
 * constructor, and the getters return the context's own map and array.
 */
package com.lanrobex.office.powerpoint;

import com.lanrobex.office.drawing.record.shape.BlipEntry;
import com.lanrobex.office.drawing.record.shape.ShapeContainer;
import com.lanrobex.office.powerpoint.android.AndroidSystemColorProvider;
import com.lanrobex.office.powerpoint.format.ppt.records.document.DocumentRecord;
import com.lanrobex.office.powerpoint.format.ppt.records.document.list.SlideList;
import com.lanrobex.office.powerpoint.format.ppt.records.document.list.SlideListEntry;
import com.lanrobex.office.powerpoint.link.Link;
import com.lanrobex.office.powerpoint.link.LinkTable;
import com.lanrobex.office.powerpoint.link.LinkTables;
import com.lanrobex.office.powerpoint.link.LinkType;
import com.lanrobex.office.powerpoint.store.RecordPath;
import com.lanrobex.office.powerpoint.store.RecordStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An opened presentation: its records, slides in order, slide size, links and pictures.
 */
public class PPTContext {
	public static final LinkType PICTURES = LinkType.of(BlipEntry.class, "02_Pictures");

	private final RecordStore store;
	private final int[] slideIds;
	private final int firstSlideNumber;
	private final int slideWidth;
	private final int slideHeight;
	private final LinkTables links = new LinkTables();
	private final Map pictureLinks = new HashMap();
	private final Map<Link, BlipEntry> pictures = new HashMap<Link, BlipEntry>();
	private final AndroidSystemColorProvider systemColors;

	public PPTContext(RecordStore store, AndroidSystemColorProvider systemColors) {
		this.store = store;
		this.systemColors = systemColors;
		// The store must hold a DocumentContainer record under the root path; the cast throws if
		// it holds anything else.
		DocumentRecord document = (DocumentRecord) store.get(new RecordPath("/", "DocumentContainer")).getRecord();
		SlideList slides = document.getSlideList();
		// A document without a slide list gives zero slides.
		SlideListEntry[] entries = slides == null ? new SlideListEntry[0] : slides.getEntries();
		slideIds = new int[entries.length];
		for (int i = 0; i < entries.length; i++) {
			// For example, list entries with persist ids 3, 5 and 9 give slideIds {3, 5, 9}.
			slideIds[i] = entries[i].getPersistAtom().getPersistId();
		}
		firstSlideNumber = document.getFirstSlideNumber();
		slideWidth = document.getSlideWidth();
		slideHeight = document.getSlideHeight();
		// one picture link per BLIP store entry, so the converters find each picture by its index
		LinkTable table = new LinkTable(1L);
		// Registered before any pictures are found, so the PICTURES table exists even for a
		// document with none.
		links.putTable(PICTURES, table);
		// If the drawing group or its container is missing, no picture links are made.
		if (document.getDrawingGroup() != null && document.getDrawingGroup().getContainer() != null) {
			ShapeContainer blipStore = document.getDrawingGroup().getContainer().getBlipStore();
			if (blipStore != null) {
				List entriesList = blipStore.getBlipEntries();
				for (int i = 0; i < entriesList.size(); i++) {
					Link link = table.newLink();
					// Index i counts FBSE records in BLIP store order, matching getBlipEntries;
					// for example, the third entry is keyed by Integer 2.
					pictures.put(link, (BlipEntry) entriesList.get(i));
					// Keys compare by equals, so a lookup with any Integer of the same value finds
					// the link.
					pictureLinks.put(new Integer(i), link);
				}
			}
		}
	}

	public LinkTables getLinks() {
		return links;
	}

	public RecordStore getStore() {
		return store;
	}

	public Map getPictureLinks() {
		return pictureLinks;
	}

	/** persist ids of the slides in show order */
	public int[] getSlideIds() {
		return slideIds;
	}

	public int getFirstSlideNumber() {
		return firstSlideNumber;
	}

	/** slide width in master units (576 per inch) */
	public int getSlideWidth() {
		return slideWidth;
	}

	public int getSlideHeight() {
		return slideHeight;
	}

	/** the bytes of the picture a link stands for, or null */
	public byte[] getPicture(Link link) {
		// A null link, a link not made here, or an entry whose data could not be read all give
		// null.
		BlipEntry entry = link == null ? null : pictures.get(link);
		return entry == null ? null : entry.getBlipData();
	}

	public AndroidSystemColorProvider getSystemColors() {
		return systemColors;
	}
}

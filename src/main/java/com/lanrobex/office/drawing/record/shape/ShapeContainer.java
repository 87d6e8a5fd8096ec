/*
 * Wraps an escher container and hands out its children as DrawingRecord wrappers. They are built
 * on the first getChildren call and cached, each with this container as parent, and nested
 * containers inherit the pictures stream. Shape accessors go through shape(): a group container
 * resolves to its first SpContainer child, and any other container resolves to itself. The
 * accessors then search only that container's direct raw children for the FSP, FOPT, secondary
 * FOPT, client data, group and anchor records. BLIP entries are likewise built once and cached.
 */
package com.lanrobex.office.drawing.record.shape;

import com.lanrobex.office.drawing.types.DrawingRect;

import org.apache.poi.ddf.AbstractEscherOptRecord;
import org.apache.poi.ddf.EscherBSERecord;
import org.apache.poi.ddf.EscherChildAnchorRecord;
import org.apache.poi.ddf.EscherClientAnchorRecord;
import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.EscherRecord;
import org.apache.poi.ddf.EscherSpRecord;
import org.apache.poi.ddf.EscherSpgrRecord;
import org.apache.poi.hslf.record.HSLFEscherClientDataRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An OfficeArt container: DggContainer, BStoreContainer, DgContainer, SpgrContainer, SpContainer or
 * SolverContainer. A group container answers for its shape from its first SpContainer.
 */
public class ShapeContainer extends DrawingRecord {
	/**
	 * These are signed shorts so they compare equal to getRecordId values; for example, 0xF000 is
	 * -4096.
	 */
	public static final short DGG_CONTAINER = (short) 0xF000;
	public static final short BSTORE_CONTAINER = (short) 0xF001;
	public static final short DG_CONTAINER = (short) 0xF002;
	public static final short SPGR_CONTAINER = (short) 0xF003;
	public static final short SP_CONTAINER = (short) 0xF004;
	public static final short SOLVER_CONTAINER = (short) 0xF005;

	/** MSOSPT shape types by number, named as their preset geometries */
	private static final String[] SHAPE_NAMES = new String[203];
	static {
		// Pairs of shape-type number and name. Numbers not listed, such as 14 or 17, stay null in
		// SHAPE_NAMES.
		String[] names = {"1", "rect", "2", "roundRect", "3", "ellipse", "4", "diamond", "5", "triangle",
				"6", "rtTriangle", "7", "parallelogram", "8", "trapezoid", "9", "hexagon", "10", "octagon",
				"11", "plus", "12", "star5", "13", "rightArrow", "15", "homePlate", "16", "cube", "20", "line",
				"22", "can", "23", "donut", "32", "straightConnector1", "33", "bentConnector2",
				"34", "bentConnector3", "35", "bentConnector4", "36", "bentConnector5", "37", "curvedConnector2",
				"38", "curvedConnector3", "39", "curvedConnector4", "40", "curvedConnector5", "55", "chevron",
				"56", "pentagon", "66", "leftArrow", "67", "downArrow", "68", "upArrow", "69", "leftRightArrow",
				"70", "upDownArrow", "75", "rect", "96", "smileyFace", "202", "rect"};
		for (int i = 0; i < names.length; i += 2) {
			// The array length of 203 fits the highest listed number, 202.
			SHAPE_NAMES[Integer.parseInt(names[i])] = names[i + 1];
		}
	}

	private final EscherContainerRecord container;
	private final byte[] pictures;
	/**
	 * Null until the first getChildren call.
	 */
	private List children;
	/**
	 * Null until the first getBlipEntries call.
	 */
	private List blipEntries;

	public ShapeContainer(EscherContainerRecord container) {
		this(container, null);
	}

	/** pictures: the "Pictures" stream that the BLIP store entries point into */
	public ShapeContainer(EscherContainerRecord container, byte[] pictures) {
		super(container);
		this.container = container;
		this.pictures = pictures;
	}

	/**
	 * Searches direct raw children only, not nested containers, and returns the first record of
	 * the given type.
	 */
	private EscherRecord find(short id) {
		for (EscherRecord child : container.getChildRecords()) {
			if (child.getRecordId() == id) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Uses the cached wrappers, so the returned container is the same instance each time, with
	 * this container as its parent.
	 */
	private ShapeContainer findContainer(short id) {
		List list = getChildren();
		for (int i = 0; i < list.size(); i++) {
			DrawingRecord child = (DrawingRecord) list.get(i);
			if (child.getRecordId() == id && child instanceof ShapeContainer) {
				return (ShapeContainer) child;
			}
		}
		return null;
	}

	/** the SpContainer that holds this shape's records */
	private ShapeContainer shape() {
		// A group without an SpContainer child falls back to itself, so lookups then search the
		// group's own children.
		if (getRecordId() == SPGR_CONTAINER) {
			ShapeContainer first = findContainer(SP_CONTAINER);
			return first == null ? this : first;
		}
		return this;
	}

	public List getChildren() {
		if (children == null) {
			children = new ArrayList();
			for (EscherRecord child : container.getChildRecords()) {
				// Nested containers are built here rather than through wrap so that they receive
				// the pictures stream; wrap would build them without one.
				DrawingRecord record = child instanceof EscherContainerRecord
						? new ShapeContainer((EscherContainerRecord) child, pictures) : DrawingRecord.wrap(child);
				record.setParent(this);
				children.add(record);
			}
		}
		return children;
	}

	public DrawingRecord getChild(int index) {
		// An index outside the child list throws IndexOutOfBoundsException.
		return (DrawingRecord) getChildren().get(index);
	}

	public Iterator childIterator() {
		return getChildren().iterator();
	}

	public ShapeRecord getShapeRecord() {
		// Each call makes a new ShapeRecord, or null when the shape has no FSP record.
		EscherRecord sp = shape().find(EscherSpRecord.RECORD_ID);
		return sp == null ? null : new ShapeRecord((EscherSpRecord) sp);
	}

	public int getShapeId() {
		ShapeRecord sp = getShapeRecord();
		// Gives 0 when there is no FSP record.
		return sp == null ? 0 : sp.getShapeId();
	}

	/**
	 * The name of the shape's preset geometry, taken from its shape type, since PowerPoint files
	 * seldom carry a shape name.
	 */
	public String getShapeName() {
		ShapeRecord sp = getShapeRecord();
		int type = sp == null ? 0 : sp.getShapeType();
		// For example, type 5 gives "triangle"; type 14 (no entry), 300 or a negative type gives
		// "rect"; and 0, or a missing FSP, gives "custom".
		if (type > 0 && type < SHAPE_NAMES.length && SHAPE_NAMES[type] != null) {
			return SHAPE_NAMES[type];
		}
		return type == 0 ? "custom" : "rect";
	}

	public boolean isDeleted() {
		ShapeRecord sp = getShapeRecord();
		// False when there is no FSP record.
		return sp != null && (sp.getFlags() & EscherSpRecord.FLAG_DELETED) != 0;
	}

	public ShapeProperties getProperties() {
		ShapeContainer shape = shape();
		EscherRecord sp = shape.find(EscherSpRecord.RECORD_ID);
		// 0xF00B is the FOPT. Either record may be missing: without the FOPT every ordinary
		// property is null, and without the FSP property 63 is null.
		return new ShapeProperties((AbstractEscherOptRecord) shape.find((short) 0xF00B), (EscherSpRecord) sp);
	}

	public SecondaryProperties getSecondaryProperties() {
		// 0xF121 is the secondary FOPT; the result is null when it is absent.
		EscherRecord record = shape().find((short) 0xF121);
		return record == null ? null : new SecondaryProperties(record);
	}

	public ClientData getClientData() {
		EscherRecord record = shape().find((short) 0xF011);
		// A client-data record of any type other than HSLFEscherClientDataRecord gives null.
		return record instanceof HSLFEscherClientDataRecord ? new ClientData((HSLFEscherClientDataRecord) record) : null;
	}

	/** the placeholder atom of the shape, or null */
	public Object getPlaceholder() {
		ClientData data = getClientData();
		// Returns a ClientRecord, typed as Object.
		return data == null ? null : data.getClientRecord();
	}

	/** the shape's anchor: a child anchor inside groups, the client anchor on the slide */
	public DrawingRect getAnchor() {
		ShapeContainer shape = shape();
		// The child anchor is checked first, so a shape carrying both kinds of anchor uses the
		// child anchor.
		EscherRecord child = shape.find(EscherChildAnchorRecord.RECORD_ID);
		if (child instanceof EscherChildAnchorRecord) {
			EscherChildAnchorRecord a = (EscherChildAnchorRecord) child;
			// For example, dx1 100 and dx2 400 give left 100 and width 300.
			return new DrawingRect(a.getDx1(), a.getDy1(), a.getDx2() - a.getDx1(), a.getDy2() - a.getDy1());
		}
		EscherRecord client = shape.find(EscherClientAnchorRecord.RECORD_ID);
		if (client instanceof EscherClientAnchorRecord) {
			// PowerPoint stores top, left, right, bottom as 16-bit values
			EscherClientAnchorRecord a = (EscherClientAnchorRecord) client;
			// For example, flag 72 (top), col1 144 (left), dx1 720 (right) and row1 432 (bottom)
			// give left 144, top 72, width 576 and height 360.
			return new DrawingRect(a.getCol1(), a.getFlag(), a.getDx1() - a.getCol1(), a.getRow1() - a.getFlag());
		}
		// A shape with no anchor record gets an empty rectangle at the origin.
		return new DrawingRect(0, 0, 0, 0);
	}

	/** the child coordinate space of a group (OfficeArtFSPGR) */
	public DrawingRect getChildBounds() {
		// The group record is looked up in the group's first SpContainer; without it, the group's
		// own anchor serves as its child space.
		EscherRecord spgr = shape().find(EscherSpgrRecord.RECORD_ID);
		if (spgr instanceof EscherSpgrRecord) {
			EscherSpgrRecord g = (EscherSpgrRecord) spgr;
			return new DrawingRect(g.getRectX1(), g.getRectY1(), g.getRectX2() - g.getRectX1(), g.getRectY2() - g.getRectY1());
		}
		return getGroupBounds();
	}

	/** where the group lies in its parent's space */
	public DrawingRect getGroupBounds() {
		return getAnchor();
	}

	public ShapeContainer getBackgroundShape() {
		// Same lookup as getFirstShape: the first direct SpContainer child.
		return findContainer(SP_CONTAINER);
	}

	public ShapeContainer getGroupContainer() {
		return findContainer(SPGR_CONTAINER);
	}

	public ShapeContainer getFirstShape() {
		return findContainer(SP_CONTAINER);
	}

	public ShapeContainer getSolverContainer() {
		return findContainer(SOLVER_CONTAINER);
	}

	public ShapeContainer getBlipStore() {
		return findContainer(BSTORE_CONTAINER);
	}

	/** the BlipEntry of each OfficeArtFBSE of a BLIP store, in order */
	public List getBlipEntries() {
		// Only direct FBSE children count, so this yields entries only on a BLIP store container;
		// on any other container the list is empty. List positions count FBSE records only.
		if (blipEntries == null) {
			blipEntries = new ArrayList();
			for (EscherRecord child : container.getChildRecords()) {
				if (child instanceof EscherBSERecord) {
					// With a null pictures stream, entries whose picture is not embedded get null
					// data.
					blipEntries.add(new BlipEntry((EscherBSERecord) child, pictures));
				}
			}
		}
		return blipEntries;
	}
}

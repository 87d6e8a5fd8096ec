/*
 * Converts one slide's drawing records, or one main master's, into the shape model. loadRecords
 * must run first: it reads from the record store the slide and master lists, the blip store, the
 * placeholder texts, the solver container, the master text styles, the color scheme and the
 * background shape, and it creates the ParagraphConverter. convertSlide then walks the slide's top
 * group, and convertShape picks a picture, connector or text shape for each shape container, while
 * convertGroup recurses into nested groups; convertBackground turns the background shape's fill
 * into a Background. Each converted shape and group registers a Link under its shape id in the
 * "03_Slide_Shape" table of the shared PPTContext, which is how connectors reach their end shapes,
 * and picture fills share Links through the pictureLinks map. Placeholder text isn't converted
 * here; it is handed to the ParagraphConverter.
 */
package com.lanrobex.office.powerpoint.convert.shapes;

import com.lanrobex.office.drawing.path.SegmentTypes;
import com.lanrobex.office.drawing.record.property.ArrayProperty;
import com.lanrobex.office.drawing.record.property.SimpleProperty;
import com.lanrobex.office.drawing.record.shape.BlipEntry;
import com.lanrobex.office.drawing.record.shape.ConnectorRule;
import com.lanrobex.office.drawing.record.shape.DrawingRecord;
import com.lanrobex.office.drawing.record.shape.SecondaryProperties;
import com.lanrobex.office.drawing.record.shape.ShapeContainer;
import com.lanrobex.office.drawing.record.shape.ShapeProperties;
import com.lanrobex.office.drawing.types.DrawingColor;
import com.lanrobex.office.drawing.types.DrawingRect;
import com.lanrobex.office.powerpoint.PPTContext;
import com.lanrobex.office.powerpoint.attr.Angle;
import com.lanrobex.office.powerpoint.attr.BlipFill;
import com.lanrobex.office.powerpoint.attr.BooleanValue;
import com.lanrobex.office.powerpoint.attr.ClientDataProperties;
import com.lanrobex.office.powerpoint.attr.ColorValue;
import com.lanrobex.office.powerpoint.attr.EnumValue;
import com.lanrobex.office.powerpoint.attr.Fill;
import com.lanrobex.office.powerpoint.attr.GroupLocks;
import com.lanrobex.office.powerpoint.attr.IntegerValue;
import com.lanrobex.office.powerpoint.attr.Length;
import com.lanrobex.office.powerpoint.attr.LineDash;
import com.lanrobex.office.powerpoint.attr.LineProperties;
import com.lanrobex.office.powerpoint.attr.LinearGradientFill;
import com.lanrobex.office.powerpoint.attr.LinearGradientFillBuilder;
import com.lanrobex.office.powerpoint.attr.PathGradientFill;
import com.lanrobex.office.powerpoint.attr.PathGradientFillBuilder;
import com.lanrobex.office.powerpoint.attr.PatternFill;
import com.lanrobex.office.powerpoint.attr.Percentage;
import com.lanrobex.office.powerpoint.attr.PresetGeometry;
import com.lanrobex.office.powerpoint.attr.RelativeRect;
import com.lanrobex.office.powerpoint.attr.ShapeStyle;
import com.lanrobex.office.powerpoint.attr.SolidFill;
import com.lanrobex.office.powerpoint.attr.TextBodyProperties;
import com.lanrobex.office.powerpoint.attr.TransformProperties;
import com.lanrobex.office.powerpoint.attr.enums.CompoundLine;
import com.lanrobex.office.powerpoint.attr.enums.GradientPath;
import com.lanrobex.office.powerpoint.attr.enums.LineCap;
import com.lanrobex.office.powerpoint.attr.enums.LineEndLength;
import com.lanrobex.office.powerpoint.attr.enums.LineEndType;
import com.lanrobex.office.powerpoint.attr.enums.LineEndWidth;
import com.lanrobex.office.powerpoint.attr.enums.LineJoin;
import com.lanrobex.office.powerpoint.attr.enums.PatternType;
import com.lanrobex.office.powerpoint.attr.enums.TextAutofit;
import com.lanrobex.office.powerpoint.attr.enums.TextDirection;
import com.lanrobex.office.powerpoint.attr.enums.TileMode;
import com.lanrobex.office.powerpoint.format.ppt.records.base.Record;
import com.lanrobex.office.powerpoint.format.ppt.records.client.ClientRecord;
import com.lanrobex.office.powerpoint.format.ppt.records.document.DocumentRecord;
import com.lanrobex.office.powerpoint.format.ppt.records.document.list.SlideList;
import com.lanrobex.office.powerpoint.format.ppt.records.document.list.SlideListEntry;
import com.lanrobex.office.powerpoint.format.ppt.records.document.list.TextListEntry;
import com.lanrobex.office.powerpoint.format.ppt.records.slide.ColorScheme;
import com.lanrobex.office.powerpoint.format.ppt.records.slide.MainMasterRecord;
import com.lanrobex.office.powerpoint.format.ppt.records.slide.SlideAtom;
import com.lanrobex.office.powerpoint.format.ppt.records.slide.SlideDrawing;
import com.lanrobex.office.powerpoint.format.ppt.records.slide.SlideRecord;
import com.lanrobex.office.powerpoint.format.ppt.records.text.MasterTextStyle;
import com.lanrobex.office.powerpoint.format.ppt.records.text.ShapeTextRecord;
import com.lanrobex.office.powerpoint.format.ppt.records.text.TextHeaderAtom;
import com.lanrobex.office.powerpoint.format.ppt.records.text.TextReference;
import com.lanrobex.office.powerpoint.format.ppt.util.ByteReader;
import com.lanrobex.office.powerpoint.geometry.CustomShapeGeometry;
import com.lanrobex.office.powerpoint.geometry.PathFillMode;
import com.lanrobex.office.powerpoint.geometry.PresetShapeGeometry;
import com.lanrobex.office.powerpoint.geometry.path.CustomPath;
import com.lanrobex.office.powerpoint.geometry.path.CustomPathBuilder;
import com.lanrobex.office.powerpoint.geometry.path.PathCoordinate;
import com.lanrobex.office.powerpoint.link.Link;
import com.lanrobex.office.powerpoint.link.LinkTable;
import com.lanrobex.office.powerpoint.link.LinkType;
import com.lanrobex.office.powerpoint.model.shapes.Background;
import com.lanrobex.office.powerpoint.model.shapes.ConnectorBuilder;
import com.lanrobex.office.powerpoint.model.shapes.GroupBuilder;
import com.lanrobex.office.powerpoint.model.shapes.GroupShape;
import com.lanrobex.office.powerpoint.model.shapes.Picture;
import com.lanrobex.office.powerpoint.model.shapes.PictureBuilder;
import com.lanrobex.office.powerpoint.model.shapes.Shape;
import com.lanrobex.office.powerpoint.model.shapes.SlideGroupBuilder;
import com.lanrobex.office.powerpoint.model.shapes.TextShape;
import com.lanrobex.office.powerpoint.model.shapes.TextShapeBuilder;
import com.lanrobex.office.powerpoint.model.shapes.format.AutoFit;
import com.lanrobex.office.powerpoint.store.RecordPath;
import com.lanrobex.office.powerpoint.store.RecordStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses drive one converter per slide id; every field not set by the constructor starts null
 * and is filled by loadRecords.
 */
public abstract class SlideConverter {
	/**
	 * Used both as the index of the SlideContainer or MainMasterContainer record to load and as
	 * the key for the slide list's text entries in getPlaceholderListStyle.
	 */
	protected int slideId;
	/**
	 * Holds the solver container of the drawing; convertShape scans its children for the
	 * ConnectorRule whose connector id matches a connector shape.
	 */
	protected ShapeContainer shapeTree;
	/**
	 * The slide's own background shape, or its master's when the slide follows the master scheme;
	 * convertBackground reads the fill type and colors from here.
	 */
	protected ShapeContainer masterShapeTree;
	/**
	 * Shape text records of the drawing; a text shape with the same shape id as one of them passes
	 * that record to the ParagraphConverter.
	 */
	protected ShapeTextRecord[] placeholders;
	/**
	 * Text styles of the main master; getPlaceholderListStyle uses the first one whose text type
	 * matches the placeholder's.
	 */
	protected MasterTextStyle[] masterStyles;
	/**
	 * lookupIndex searches this list to turn a master's slide id into its persist id.
	 */
	protected SlideList masterList;
	/**
	 * Gives the text entries of each slide and is also handed to the ParagraphConverter.
	 */
	protected SlideList slideList;
	/**
	 * Font table read at the end of loadRecords and passed to ListStyleConverter and
	 * ParagraphConverter.
	 */
	protected Map fonts;
	/**
	 * Entries of the drawing group's blip store; pattern fills take their pattern from the entry
	 * at a 1-based property value minus one.
	 */
	protected List blipEntries;
	/**
	 * Cache from a zero-based picture index (an Integer key) to its Link, shared with the caller;
	 * a picture used by several fills or shapes gets one Link, and new Links are added here.
	 */
	protected Map pictureLinks;
	protected RecordStore documentStore;
	/**
	 * makeColor replaces scheme-indexed colors with entries from this scheme; while it is null
	 * such values pass through unchanged.
	 */
	protected ColorScheme colorScheme;
	protected PPTContext context;
	/**
	 * Created at the end of loadRecords; convertTextShape feeds it the text body, list style,
	 * shape id and shape text record of each placeholder shape.
	 */
	protected ParagraphConverter paragraphConverter;
	
	/**
	 * Only stores its arguments; every record-derived field stays null until loadRecords runs.
	 */
	public SlideConverter(int slideId, PPTContext context, Map pictureLinks, RecordStore documentStore){
		this.slideId = slideId;
		this.context = context;
		this.documentStore = documentStore;
		this.pictureLinks = pictureLinks;
	}
	
	/**
	 * Walks the master list for the entry whose slide id equals refSlideId and returns that
	 * entry's persist id; with no master list or no match it returns -1, and loadRecords still
	 * builds record paths with that value.
	 */
	private int lookupIndex(int refSlideId) {
		if(masterList != null) {
			SlideListEntry[] table = masterList.getEntries();
			for(int i = 0; i != table.length; i++) {
				if(table[i].getPersistAtom().getSlideId() == refSlideId) {
					return table[i].getPersistAtom().getPersistId();
				}
			}
		}
		return -1;
	}
	
	/**
	 * True only when blipEntries is loaded and index lies inside it; callers pass a 1-based
	 * property value minus one, so a stored 0 becomes -1 and is rejected.
	 */
	private boolean isBlipIndex(int index) {
		return blipEntries != null && index >= 0 && index < blipEntries.size();
	}
	
	/**
	 * Turns an alpha property into an opacity in thousandths of a percent: the raw value is
	 * shifted right by 8, capped at 255, then scaled by 100000 / 255. For example 0x8000 gives 128
	 * and 128 / 255 * 100000 = 50196; a missing property gives 100000.
	 */
	private static int getAlphaPercent(ShapeProperties properties,
			short id) {
		SimpleProperty alpha = 
				(SimpleProperty) properties.getProperty(id);
		int alphaValue = 255;
		if(alpha != null) {
			int raw = alpha.getValue();
			// Dropping the low byte leaves the alpha step; anything of 255 or more keeps the full
			// 255.
			raw = raw >> 8;
			if(raw < 255) {
				// Masking to the low byte keeps a negative shifted value inside 0 to 255.
				alphaValue = 0xff & raw;
			}
		}
		// Float math then truncation, so 255 maps exactly to 100000 and 0 to 0.
		return (int)((float)alphaValue / (float)255 * 1000f * 100f);
	}
	
	
	/**
	 * Resolves a stored color into a DrawingColor with the given alpha on the 0 to 255 scale.
	 */
	private DrawingColor makeColor(int brgColor, int alphaValue) {
		int color = brgColor;
		// values from 0x08000000 on refer to an entry of the color scheme
		if(brgColor >= 0x08000000) {
			// Only offsets 0 to 7 past the base, with a scheme loaded, are swapped for a scheme
			// color: 0x08000002 takes scheme entry 2, while 0x0800000A keeps its raw value. Values
			// with the top bit set are negative ints and never enter this branch.
			int ix = brgColor - 0x08000000;
			if(ix >= 0 && ix <= 7 && colorScheme != null) {
				color = colorScheme.getColor(ix);
			}
		}
		// Only red, green and blue are taken from the base color; the alpha is always replaced by
		// alphaValue.
		DrawingColor baseColor = new DrawingColor(color, true);
		return new DrawingColor(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue(), alphaValue);
	}
	
	
	/**
	 * A missing property gives AutoFit.Automatic; any stored value goes through
	 * ValueMapper.toAutoFit.
	 */
	private static AutoFit getAutoFit(ShapeProperties properties) {
		SimpleProperty autoFit = (SimpleProperty) properties.getProperty(772);
		if(autoFit == null) {
			return AutoFit.Automatic;
		}
		else {
			return ValueMapper.toAutoFit(autoFit.getValue());
		}
	}
	
	/**
	 * Works out the placeholder's text type and converts the matching master style into a list
	 * style; returns null when the shape has no client record, when no master styles are loaded,
	 * or when none matches.
	 */
	private ShapeStyle getPlaceholderListStyle(ShapeContainer shape, ShapeTextRecord placeholderInfo) {
		if(shape.getClientData() != null && shape.getClientData().getClientRecord() != null) {
			int textType = -1;
			// A text reference wins: its index selects one of this slide's text entries, whose
			// header supplies the type; the record's own header is used only when there is no
			// reference.
			TextReference ref = placeholderInfo.getTextReference();
			if(ref != null) {
				int idx = ref.getIndex();
				if(slideList != null) {
					TextListEntry[] blocks = slideList.getTextEntries(slideId);
					// An index past the end of the slide's text entries, or a missing slide list,
					// leaves the type at -1.
					if(idx < blocks.length) {
						TextHeaderAtom style = blocks[idx].getTextHeader();
						if(style != null) {
							textType = style.getTextType();
						}
					}
				}
			}
			else if(placeholderInfo.getTextHeader() != null) {
				textType = placeholderInfo.getTextHeader().getTextType();
			}
			// find the master style for this text type
			if(masterStyles != null && masterStyles.length > 0) {
				// The first matching style wins; with the type still -1, only a style whose type
				// is -1 can match.
				for(int i = 0; i != masterStyles.length; i++) {
					if(masterStyles[i].getTextType() == textType) {
						// A new ListStyleConverter is made per call with the loaded font table.
						return new ListStyleConverter(fonts).convert(masterStyles[i]);
					}
				}
			}
		}
		return null;
	}
	

	/**
	 * Gathers rotation, flips and the anchor box of a shape into TransformProperties ids 2001 to
	 * 2007.
	 */
	private static TransformProperties buildTransform(ShapeProperties properties, ShapeContainer shape) {
		TransformProperties transform = new TransformProperties();
		// Rotation
		transform.set(2001, new Angle(getRotation(properties)));
		// Flips are written only when property 63 exists: bit 31 sets the vertical flip and bit 30
		// the horizontal one, so 0x40000000 gives flipH true and flipV false.
		SimpleProperty flipProp = (SimpleProperty) properties.getProperty(63);
		if(flipProp != null) {
			int flip = flipProp.getValue();
			boolean flipV = (flip & (1<<31)) != 0;
			boolean flipH = (flip & (1<<30)) != 0;
			transform.set(2002, BooleanValue.of(flipH));
			transform.set(2003, BooleanValue.of(flipV));
		}
		// The anchor gives position and size; each is scaled by 1587.5 and truncated, so a left of
		// 100 becomes 158750 and a width of 3 becomes 4762.
		DrawingRect internal = shape.getAnchor();
		transform.set(2004, Length.of(2, (int)(internal.left * 1587.5f)));
		transform.set(2005, Length.of(2, (int)(internal.top * 1587.5f)));
		transform.set(2006, Length.of(2, (int)(internal.width * 1587.5f)));
		transform.set(2007, Length.of(2, (int)(internal.height * 1587.5f)));
		return transform;
	}
	
	/**
	 * Builds a gradient along the given path from either the stop array 407 or the two colors 385
	 * and 387, then sets its fill rectangle from which of 397 to 400 are present; returns null
	 * when neither source gives colors.
	 */
	private PathGradientFill buildPathGradientFill(ShapeContainer shape, GradientPath path, int fillType) {
		ShapeProperties properties = shape.getProperties();
		PathGradientFillBuilder gradient = new PathGradientFillBuilder();
		int[] colors = null;
		float[] stops = null;
		int count = 0;
		// The stop array takes priority; 385 and 387 are read only when it is missing.
		ArrayProperty gradientColors = (ArrayProperty) properties.getProperty(407);
		if(gradientColors != null) {
			count = gradientColors.getCount();
			// Each array element holds a color int at byte 0 and a 16.16 position at byte 4; a
			// position of 32768 becomes 0.5 and later the position 50000.
			colors = new int[count];
			stops = new float[count];
			for(int i = 0; i != count; i++) {
				byte[] buffer = gradientColors.getElement(i);
				int color = ByteReader.readInt(buffer, 0);
				int position = ByteReader.readInt(buffer, 4);
				float fraction = (float)position / 65536f;
				colors[i] = color;
				stops[i] = fraction;
			}
		}
		else {
			SimpleProperty startColor = (SimpleProperty) properties.getProperty(385);
			SimpleProperty endColor = (SimpleProperty) properties.getProperty(387);
			// Both colors are needed; with only one of them count stays 0 and the method returns
			// null.
			if(startColor != null && endColor != null) {
				count = 2;
				colors = new int[2];
				stops = new float[2];
				stops[0] = 0;
				stops[1] = 1;
				colors[0] = startColor.getValue();
				colors[1] = endColor.getValue();
			}
		}
		if(count > 0) {
			SimpleProperty rotateWithShape = (SimpleProperty) properties.getProperty(396);
			// a focus of 100 keeps the colors in order; any other focus is taken as the default of 0
			if(rotateWithShape != null && 100 == rotateWithShape.getValue()) {
				for(int i = 0; i != count; i++) {
					// Each fraction becomes thousandths of a percent, and colors pass through
					// makeColor with full alpha.
					gradient.addPosition((int)(stops[i] * 1000f * 100f));
					gradient.addColor(ColorValue.fromArgb(makeColor(colors[i], 255).toArgb()));
				}
			}
			else {
				// Positions keep their order while colors are added last to first; two stops red
				// at 0 and blue at 1 come out as blue at 0 and red at 100000.
				for(int i = 0; i != count; i++) {
					gradient.addPosition((int)(stops[i] * 1000f * 100f));
				}
				for(int i = count - 1; i >= 0; i--) {
					gradient.addColor(ColorValue.fromArgb(makeColor(colors[i],255).toArgb()));
				}
			}
			
			// set the gradient path rectangle information. This depends on the fillType
			SimpleProperty rightProp = (SimpleProperty) properties.getProperty(397);
			SimpleProperty bottomProp = (SimpleProperty) properties.getProperty(398);
			SimpleProperty leftProp = (SimpleProperty) properties.getProperty(399);
			SimpleProperty topProp = (SimpleProperty) properties.getProperty(400);
			// Starting values for the fill rectangle; bottom is assigned in every branch below,
			// while left, right and top keep these values wherever a branch doesn't set them.
			float left = 0.5f, right = 0, top = 1, bottom;
			
			// Only the presence of 397 to 400 is tested, never their values. With none of them the
			// rectangle is left 1, right 0, top 0, bottom 1.
			if(rightProp == null && bottomProp == null && leftProp == null && topProp == null) {
				bottom = 1;
				left = 1;
				top = 0;
			}
			else if(rightProp != null && bottomProp == null && leftProp != null && topProp == null) {
				bottom = 1;
				left = 0;
				right = 1;
				top = 0;
			}
			else if(rightProp == null && bottomProp != null && leftProp == null && topProp != null) {
				bottom = 0;
				left = 1;
			}
			else if(rightProp != null && bottomProp != null && leftProp != null && topProp != null) {
				// All four present: when 831 is above zero, fillType 6 puts every side at 0.5,
				// fillType 5 gives left 0, right 1, top 1, bottom 0, and any other type gives all
				// four 0; otherwise the rectangle is left 0, right 1, top 1, bottom 0.
				SimpleProperty fillToRect = (SimpleProperty) properties.getProperty(831);
				if(fillToRect != null && fillToRect.getValue() > 0) {
					if(6 == fillType) {
						bottom = 0.5f;
						right = 0.5f;
						top = 0.5f;
					}
					else if(5 != fillType) {
						bottom = 0;
						left = 0;
						top = 0;
					}
					else {
						bottom = 0;
						left = 0;
						right = 1;
					}
				}
				else {
					bottom = 0;
					left = 0;
					right = 1;
				}
			}
			else {
				// Any other mix of present sides gives all four 0.
				bottom = 0;
				left = 0;
				top = 0;
			}
			// Fractions become thousandths of a percent, so 0.5 is stored as 50000 and 1 as
			// 100000.
			gradient.setFillRectRight(Percentage.of((int)(right * 1000f * 100f)));
			gradient.setFillRectTop(Percentage.of((int)(top * 1000f * 100f)));
			gradient.setFillRectLeft(Percentage.of((int)(left * 1000f * 100f)));
			gradient.setFillRectBottom(Percentage.of((int)(bottom * 1000f * 100f)));
			
			//build gradient fill data structure
			gradient.setPath(EnumValue.of(path));
			// The path comes from the caller; the tile mode is always Clamp.
			gradient.setTileMode(EnumValue.of(TileMode.Clamp));
			
			return gradient.build();
		}
		else {
			return null;
		}
	}
	
	/**
	 * Dispatches on the shape record's type: 75 builds a Picture, 32 to 40 a connector, and every
	 * other type, including 0 for a custom path, goes to convertTextShape.
	 */
	private Shape convertShape(ShapeContainer shapeContainer) {
		short shapeType = shapeContainer.getShapeRecord().getShapeType();
		switch(shapeType) {
		case 75:
			return convertPicture(shapeContainer);
		case 32:
		case 34:
		case 37:
		case 38:
		case 39:
		case 40:
		case 35:
		case 36:
		case 33:
			{
				// The connector's Link is fetched from the shared "03_Slide_Shape" table under its
				// shape id as a string and registered there; the table is created on first use
				// with a LinkTable(1L).
				LinkType slideShape = LinkType.of(Shape.class, "03_Slide_Shape");
				if(context.getLinks().getTable(slideShape) == null) {
					context.getLinks().putTable(slideShape, new LinkTable(1L));
				}
				int docShapeIndex = shapeContainer.getShapeId();
				Link shapeContainerId = context.getLinks().getTable(slideShape).getLink(String.valueOf(docShapeIndex));
				context.getLinks().getTable(slideShape).register(shapeContainerId);
				// The builder gets the shape's Link and name; every setting below is applied to it
				// before build.
				ConnectorBuilder builder = new ConnectorBuilder(shapeContainerId, shapeContainer.getShapeName());
				// read the locks applied to this shape
				ShapeProperties properties = shapeContainer.getProperties();
				// Connectors ask for ten locks; noTextEdit and noCrop aren't in the list, so their
				// cases never occur here.
				List issuedLocks = new ArrayList();
				issuedLocks.add(ShapeLock.noAdjustHandles);
				issuedLocks.add(ShapeLock.noChangeArrowheads);
				issuedLocks.add(ShapeLock.noChangeAspect);
				issuedLocks.add(ShapeLock.noChangeShapeType);
				issuedLocks.add(ShapeLock.noEditPoints);
				issuedLocks.add(ShapeLock.noGroup);
				issuedLocks.add(ShapeLock.noMove);
				issuedLocks.add(ShapeLock.noResize);
				issuedLocks.add(ShapeLock.noRotation);
				issuedLocks.add(ShapeLock.noSlection);
				
				// The map holds one Boolean per requested lock; its iteration order is
				// unspecified, and each key drives only its own setter, so the order has no
				// effect.
				Map shapeLocks = getShapeLocks(issuedLocks, properties);
				for(ShapeLock key : (Set<ShapeLock>)shapeLocks.keySet()) {
					switch(key) {
					case noAdjustHandles:
						builder.setNoAdjustHandles(((Boolean)shapeLocks.get(key)).booleanValue());
						break;
					case noChangeArrowheads:
						builder.setNoChangeArrowheads(((Boolean)shapeLocks.get(key)).booleanValue());
						break;
					case noChangeAspect:
						builder.setNoChangeAspect(((Boolean)shapeLocks.get(key)).booleanValue());
						break;
					case noChangeShapeType:
						builder.setNoChangeShapeType(((Boolean)shapeLocks.get(key)).booleanValue());
						break;
					case noEditPoints:
						builder.setNoEditPoints(((Boolean)shapeLocks.get(key)).booleanValue());
						break;
					case noGroup:
						// lockGroup takes no flag, so it is called only when the lock is set and
						// nothing is done otherwise.
						if(((Boolean)shapeLocks.get(key)).booleanValue()) {
							builder.lockGroup();
						}
						break;
					case noMove:
						builder.setNoMove(((Boolean)shapeLocks.get(key)).booleanValue());
						break;
					case noResize:
						builder.setNoResize(((Boolean)shapeLocks.get(key)).booleanValue());
						break;
					case noRotation:
						builder.setNoRotation(((Boolean)shapeLocks.get(key)).booleanValue());
						break;
					case noSlection:
						builder.setNoSelect(((Boolean)shapeLocks.get(key)).booleanValue());
						break;
					default:
						break;
					}
				}
				builder.setAutoFit(getAutoFit(properties));
				
				// Process the line style information
				builder.setLineProperties(buildLineStyle(properties));
				// Line style and transform come from the same helpers as text shapes and pictures.
				builder.setTransform(buildTransform(properties, shapeContainer));
				
				// set the shape geometry
				PresetGeometry geometry = new PresetGeometry(ValueMapper.toShapeType(shapeContainer.getShapeName()));
				PresetShapeGeometry shape = new PresetShapeGeometry(geometry);
				builder.setGeometry(shape);
				
				// look up the connection rule for this shape
				ConnectorRule connectorRule = null;
				// The rule used is the first ConnectorRule among the solver container's children
				// whose connector id equals this shape's id; with no solver container, no children
				// or no match, no connections are set.
				if(shapeTree != null && shapeTree.getChildren().size() > 0) {
					int count = shapeTree.getChildren().size();
					for(int i = 0; i != count; i++) {
						DrawingRecord ref = shapeTree.getChild(i);
						if(ref instanceof ConnectorRule) {
							ConnectorRule rule = (ConnectorRule) ref;
							if(rule.getConnectorId() == docShapeIndex) {
								connectorRule = rule;
								break;
							}
						}
					}
					if(connectorRule != null) {
						int startShapeId = connectorRule.getStartShapeId();
						int startSite = connectorRule.getStartSite();
						int endShapeId = connectorRule.getEndShapeId();
						int endSite = connectorRule.getEndSite();
						
						LinkType slideShapeContainer = LinkType.of(Shape.class, "03_Slide_Shape");
						if(context.getLinks().getTable(slideShapeContainer) == null) {
							context.getLinks().putTable(slideShapeContainer, new LinkTable(1L));
						}
						// End shapes are looked up by id in the same table that convertShape,
						// convertTextShape, convertPicture and the group methods register into, so
						// a connector and the shapes it joins share Links by shape id.
						Link startLink = context.getLinks().getTable(slideShapeContainer).getLink(String.valueOf(startShapeId));
						Link endLink = context.getLinks().getTable(slideShapeContainer).getLink(String.valueOf(endShapeId));
						// The connection sites are passed on unchanged from the rule.
						builder.setStartConnection(startLink, startSite);
						builder.setEndConnection(endLink, endSite);
					}
				}
				// The built connector is returned with the shared context, which also holds the
				// link tables used above.
				return builder.build(context);
			}
		default:
			return convertTextShape(shapeContainer);
		}
	}

	/**
	 * Maps the line properties onto LineProperties ids 1801 to 1813; the flags in 511 can switch
	 * the line off, and when the width is 0 nothing but the width is written.
	 */
	private LineProperties buildLineStyle(ShapeProperties properties) {
		// set line specific stuff
		LineProperties lineProperties = new LineProperties();
		
		SimpleProperty noLine = (SimpleProperty) properties.getProperty(511);
		// Flag 0x80000 set with flag 8 clear returns an empty LineProperties, without even a
		// width.
		if (noLine != null && (noLine.getValue() & 0x80000) != 0 && (noLine.getValue() & 8) == 0){
			return lineProperties;
		}
		
		SimpleProperty lineWidth = (SimpleProperty) properties
				.getProperty(459);
		int lineWidthBytes = 0;
		// With no explicit width, 9525 is used only when both flags 0x80000 and 8 are set in 511;
		// otherwise the width is 0.
		if(lineWidth == null) {
			if (noLine != null && (noLine.getValue() & 0x80000) != 0
					&& (noLine.getValue() & 8) != 0) {
				// use default line width
				lineWidthBytes = 9525;
			}
		}
		else {
			lineWidthBytes = lineWidth.getValue();
		}
		lineProperties.set(1801, Length.of(2, lineWidthBytes));
		// A width of 0 or less stops here with only the width written.
		if(lineWidthBytes > 0) {
			SimpleProperty lineStyle = (SimpleProperty) properties
					.getProperty(461);
			// Compound style defaults to a single line and dash style to solid when their
			// properties are missing.
			lineProperties.set(1802, EnumValue
					.of(lineStyle == null ? CompoundLine.SINGLE_LINE : ValueMapper.toCompoundLine(lineStyle.getValue())));
			SimpleProperty dashStyle = (SimpleProperty) properties
					.getProperty(462);
			lineProperties.set(1803, dashStyle == null ? LineDash.SOLID
					: ValueMapper.toLineDash(dashStyle.getValue()));
			//<!-- line color -->
			SimpleProperty alphaValue = (SimpleProperty) properties.getProperty(449);
			// The opacity is computed either way, but it is attached to the fill only when 449
			// exists.
			int alpha = getAlphaPercent(properties, (short) 449);
			
			SimpleProperty fillUseShape = (SimpleProperty) properties.getProperty(452);
			// When 452 equals 1 the line is patterned: 453 minus one selects the blip entry that
			// gives the pattern, with 450 and 448 as the two colors; if that index isn't a loaded
			// blip entry, no line fill is set.
			if(fillUseShape != null && fillUseShape.getValue() == 1) {
				SimpleProperty fillColorIndex = (SimpleProperty) properties.getProperty(453);
				if(fillColorIndex != null && isBlipIndex(fillColorIndex.getValue() - 1)) {
					int blipIndex = fillColorIndex.getValue() - 1;
					BlipEntry blip = (BlipEntry) blipEntries.get(blipIndex);
					PatternType patternType = ValueMapper.toPatternType(blip.getBlipData());
					
					SimpleProperty gradFrom = (SimpleProperty) properties.getProperty(450);
					SimpleProperty gradTo = (SimpleProperty) properties.getProperty(448);
					ColorValue patternFrom = gradFrom == null ? ColorValue.DEFAULT_BACK : ColorValue.fromArgb(makeColor(gradFrom.getValue(), 255).toArgb());
					ColorValue patternTo = gradTo == null ? ColorValue.DEFAULT_LINE : ColorValue.fromArgb(makeColor(gradTo.getValue(), 255).toArgb());
					
					lineProperties.set(1804, new PatternFill(patternType, patternFrom, patternTo));
				}
			}
			else if(properties.getProperty(448) != null) {
				SimpleProperty fadeTo = (SimpleProperty) properties.getProperty(448);
				SimpleProperty lineAlpha = (SimpleProperty) properties.getProperty(449);
				int lineColor = -16777216;
				if(fadeTo != null) {
					lineColor = fadeTo.getValue();
				}
				int alphaVal = 255;
				if(lineAlpha == null) {
					alphaVal = 255;
				}
				else {
					// 449 is converted to the 0 to 255 scale here, e.g. 0x8000 gives 128, and it
					// becomes the color's own alpha.
					alphaVal = lineAlpha.getValue();
					alphaVal = alphaVal >> 8 ;
					if(alphaVal < 255) {
						alphaVal = 0xff & alphaVal;
					}
					else {
						alphaVal = 255;
					}
				}
				DrawingColor lineColor2 = makeColor(lineColor, alphaVal);
				// When 449 exists its opacity is also passed as the fill's percentage, next to the
				// alpha inside the color.
				if(alphaValue != null) {
					lineProperties.set(1804, new SolidFill(ColorValue.fromArgb(lineColor2.toArgb()), Percentage.of(alpha)));
				}
				else {
					lineProperties.set(1804, new SolidFill(ColorValue.fromArgb(lineColor2.toArgb())));
				}
			}
			else {
				// Without 448 the default line color is used, again with an opacity only when 449
				// exists.
				if(alphaValue != null) {
					lineProperties.set(1804, new SolidFill(ColorValue.DEFAULT_LINE, Percentage.of(alpha)));
				}
				else {
					lineProperties.set(1804, new SolidFill(ColorValue.DEFAULT_LINE));
				}
			}
			
			// Head properties
			SimpleProperty caps = (SimpleProperty) properties
					.getProperty(464);
			lineProperties.set(1805, EnumValue
					.of(caps == null ? LineEndType.NONE
							: ValueMapper.toLineEnd(caps.getValue())));
			
			SimpleProperty headWidth = (SimpleProperty) properties
					.getProperty(466);
			lineProperties.set(1807, EnumValue
					.of(headWidth == null ? LineEndWidth.Medium
							: ValueMapper.toLineEndWidth(headWidth.getValue())));

				SimpleProperty headLength = (SimpleProperty) properties
						.getProperty(467);
				lineProperties
						.set(1806, EnumValue
								.of(headLength == null ? LineEndLength.Medium
										: ValueMapper.toLineEndLength(headLength.getValue())));

				// Tail properties
				SimpleProperty tail = (SimpleProperty) properties
						.getProperty(465);
				lineProperties.set(1808, EnumValue
						.of(tail == null ? LineEndType.NONE
								: ValueMapper.toLineEnd(tail.getValue())));

				SimpleProperty tailWidth = (SimpleProperty) properties
						.getProperty(468);
				lineProperties
						.set(1810, EnumValue
								.of(tailWidth == null ? LineEndWidth.Medium
										: ValueMapper.toLineEndWidth(tailWidth.getValue())));

				SimpleProperty tailLength = (SimpleProperty) properties
						.getProperty(469);
				lineProperties
						.set(1809, EnumValue
								.of(tailLength == null ? LineEndLength.Medium
										: ValueMapper.toLineEndLength(tailLength.getValue())));

				SimpleProperty join = (SimpleProperty) properties
						.getProperty(470);
				// Join defaults to round, cap to flat, and the miter limit to Percentage.DEFAULT
				// when their properties are missing.
				lineProperties.set(1811, EnumValue
						.of(join == null ? LineJoin.Round
								: ValueMapper.toLineJoin(join.getValue())));

				SimpleProperty cap = (SimpleProperty) properties
						.getProperty(471);
				lineProperties.set(1813, EnumValue
						.of(cap == null ? LineCap.Flat
								: ValueMapper.toLineCap(cap.getValue())));

				SimpleProperty miterLimit = (SimpleProperty) properties
						.getProperty(460);
				lineProperties.set(1812, miterLimit == null ? Percentage.DEFAULT
						: Percentage.of(miterLimit.getValue()));
			}
		return lineProperties;
	}
	
	/**
	 * Returns the fill color with alpha, or null when bit 20 of 447 is set while bit 4 is clear.
	 */
	private DrawingColor getFillColor(ShapeProperties properties) {
		SimpleProperty fillColorProp = (SimpleProperty) 
				properties.getProperty(385);
		SimpleProperty useProp = (SimpleProperty) properties.getProperty(447);
		SimpleProperty alphaValue = (SimpleProperty) properties.getProperty(386);
		if(useProp != null && (useProp.getValue() & (1<<20)) != 0 && (useProp.getValue() & (1<<4)) == 0) {
			return null;
		}
		int useFlags = useProp == null ? 0 : useProp.getValue();
		// -16777216 stays as the color unless 385 is missing while bits 20 and 4 of 447 are both
		// set, giving -1, or 385 is present with bit 4 set, giving its value.
		int brgColor = -16777216;
		if(fillColorProp == null) {
			if(useProp != null && (useProp.getValue() & (1<<20)) != 0 && (useProp.getValue() & (1<<4)) != 0) {
				brgColor = -1;
			}
		}
		else if(fillColorProp != null && (useFlags & (1<<4)) != 0) {
			brgColor = fillColorProp.getValue();
		}
		
		int alpha = 255;
		// Same conversion as in getAlphaPercent but kept on the 0 to 255 scale, so 0x8000 gives
		// 128 and a missing 386 gives 255.
		if(alphaValue == null) {
			alpha = 255;
		}
		else {
			alpha = alphaValue.getValue();
			alpha = alpha >> 8;
			if(alpha < 255) {
				alpha = 0xff & alpha;
			}
			else {
				alpha = 255;
			}
		}
		
		// makeColor resolves scheme-indexed values; -16777216 and -1 are negative and pass through
		// unchanged.
		return this.makeColor(brgColor, alpha);
	}
	
	/**
	 * Evaluates each requested lock into a Boolean keyed by the lock; most read a bit of 127,
	 * noChangeArrowheads bit 27 of 511 and noChangeShapeType bit 28 of 831, and a missing property
	 * gives false. A lock listed twice yields one entry.
	 */
	private static Map getShapeLocks(List issuedLocks, ShapeProperties properties) {
		boolean issued;
		Map resultMap = new HashMap();
		SimpleProperty lockFlags = (SimpleProperty) properties.getProperty(127);
		for(int i = 0; i != issuedLocks.size(); i++) {
			ShapeLock key = (ShapeLock)issuedLocks.get(i);
			switch(key) {
			case noAdjustHandles:
				issued = lockFlags != null && (lockFlags.getValue() & (1<<30)) != 0;
				break;
			case noChangeArrowheads:
				SimpleProperty lineFlags = (SimpleProperty) properties.getProperty(511);
				issued = lineFlags != null && (lineFlags.getValue() & (1<<27)) != 0;
				break;
			case noChangeAspect:
				issued = lockFlags != null && (lockFlags.getValue() & (1<<24)) != 0;
				break;
			case noChangeShapeType:
				SimpleProperty shapeFlags = (SimpleProperty) properties.getProperty(831);
				issued = shapeFlags != null && (shapeFlags.getValue() & (1<<28)) != 0;
				break;
			case noEditPoints:
				issued = lockFlags != null && (lockFlags.getValue() & (1<<28)) != 0;
				break;
			case noGroup:
				issued = lockFlags != null && (lockFlags.getValue() & (1<<25)) != 0;
				break;
			case noMove:
				issued = lockFlags != null && (lockFlags.getValue() & (1<<25)) != 0;
				break;
			case noResize:
				// noResize isn't read from any property and always comes out false.
				issued = false;
				break;
			case noRotation:
				issued = lockFlags != null && (lockFlags.getValue() & (1<<23)) != 0;
				break;
			case noSlection:
				issued = lockFlags != null && (lockFlags.getValue() & (1<<26)) != 0;
				break;
			case noCrop:
				issued = lockFlags != null && (lockFlags.getValue() & (1<<27)) != 0;
				break;
			case noTextEdit:
				issued = lockFlags != null && (lockFlags.getValue() & (1<<29)) != 0;
				break;
			// A lock without a case of its own comes out false.
			default:
				issued = false;
			}
			resultMap.put(key, new Boolean(issued));
		}
		return resultMap;
	}
	
	/**
	 * Builds a TextShape with its Link, locks, fill, client data, line, text body settings,
	 * transform and geometry, then hands any matching placeholder text to the ParagraphConverter.
	 */
	private TextShape convertTextShape(ShapeContainer shapeContainer) {
		// The shape registers its Link under its shape id in the shared "03_Slide_Shape" table, as
		// connectors and pictures do.
		LinkType slideShape = LinkType.of(Shape.class, "03_Slide_Shape");
		if(context.getLinks().getTable(slideShape) == null) {
			context.getLinks().putTable(slideShape, new LinkTable(1L));
		}
		int docShapeIndex = shapeContainer.getShapeId();
		Link shapeContainerId = context.getLinks().getTable(slideShape).getLink(String.valueOf(docShapeIndex));
		context.getLinks().getTable(slideShape).register(shapeContainerId);
		TextShapeBuilder textShape = new TextShapeBuilder(shapeContainerId, shapeContainer.getShapeName());
		// read the locks applied to this shape
		ShapeProperties properties = shapeContainer.getProperties();
		List issuedLocks = new ArrayList();
		issuedLocks.add(ShapeLock.noAdjustHandles);
		issuedLocks.add(ShapeLock.noChangeArrowheads);
		issuedLocks.add(ShapeLock.noChangeAspect);
		issuedLocks.add(ShapeLock.noChangeShapeType);
		issuedLocks.add(ShapeLock.noEditPoints);
		issuedLocks.add(ShapeLock.noGroup);
		issuedLocks.add(ShapeLock.noMove);
		issuedLocks.add(ShapeLock.noResize);
		issuedLocks.add(ShapeLock.noRotation);
		issuedLocks.add(ShapeLock.noSlection);
		// Text shapes add noTextEdit to the ten locks connectors use.
		issuedLocks.add(ShapeLock.noTextEdit);
		
		Map shapeLocks = getShapeLocks(issuedLocks, properties);
		for(ShapeLock key : (Set<ShapeLock>)shapeLocks.keySet()) {
			switch(key) {
			case noAdjustHandles:
				textShape.setNoAdjustHandles(((Boolean)shapeLocks.get(key)).booleanValue());
				break;
			case noChangeArrowheads:
				textShape.setNoChangeArrowheads(((Boolean)shapeLocks.get(key)).booleanValue());
				break;
			case noChangeAspect:
				textShape.setNoChangeAspect(((Boolean)shapeLocks.get(key)).booleanValue());
				break;
			case noChangeShapeType:
				textShape.setNoChangeShapeType(((Boolean)shapeLocks.get(key)).booleanValue());
				break;
			case noEditPoints:
				textShape.setNoEditPoints(((Boolean)shapeLocks.get(key)).booleanValue());
				break;
			case noGroup:
				if(((Boolean)shapeLocks.get(key)).booleanValue()) {
					textShape.lockGroup();
				}
				break;
			case noMove:
				textShape.setNoMove(((Boolean)shapeLocks.get(key)).booleanValue());
				break;
			case noResize:
				textShape.setNoResize(((Boolean)shapeLocks.get(key)).booleanValue());
				break;
			case noRotation:
				textShape.setNoRotation(((Boolean)shapeLocks.get(key)).booleanValue());
				break;
			case noSlection:
				textShape.setNoSelect(((Boolean)shapeLocks.get(key)).booleanValue());
				break;
			case noTextEdit:
				textShape.setNoTextEdit(((Boolean)shapeLocks.get(key)).booleanValue());
				break;
			default:
				break;
			}
		}
		textShape.setAutoFit(getAutoFit(properties));
		
		ShapeTextRecord placeholderRecord = null;
		SimpleProperty fillColorProp = (SimpleProperty) properties.getProperty(386);
		int colorAlpha = getAlphaPercent(properties, (short) 386);
		SimpleProperty fillType = (SimpleProperty) properties.getProperty(384);
		SimpleProperty gradientColor = (SimpleProperty) properties.getProperty(385);
		// The fill type comes from 384; without it a present 385 means a solid fill (0) and
		// otherwise -1, which sets no fill.
		int property = fillType == null ? (gradientColor != null ? 0 : -1) : fillType.getValue();
		switch(property) {
		case 0:
			// A null color means the fill is switched off in 447 and no fill is set; the opacity
			// from 386 is attached only when 386 exists.
			DrawingColor fillColor = getFillColor(properties);
			if(fillColor != null) {
				if(fillColorProp != null) {
					textShape.setFill(new SolidFill(fillColor == null ? ColorValue.DEFAULT_FILL
							: ColorValue.fromArgb(fillColor.toArgb()), Percentage.of(colorAlpha)));
				}
				else {
					textShape.setFill(new SolidFill(fillColor == null ? ColorValue.DEFAULT_FILL
							: ColorValue.fromArgb(fillColor.toArgb())));
				}
			}
			break;
		case 1:
			// Pattern fill: 390 minus one selects the blip entry that gives the pattern, 387 the
			// first color (default ColorValue.DEFAULT_BACK) and 385 the second (default
			// ColorValue.DEFAULT_LINE); an index outside the blip entries sets no fill.
			SimpleProperty patternProp = (SimpleProperty) properties.getProperty(390);
			if(patternProp != null && isBlipIndex(patternProp.getValue() - 1)) {
				int blipIndex = patternProp.getValue() - 1;
				BlipEntry blip = (BlipEntry) blipEntries.get(blipIndex);
				PatternType patternType = ValueMapper.toPatternType(blip.getBlipData());
				SimpleProperty gradFrom = (SimpleProperty) properties.getProperty(387);
				SimpleProperty gradTo = (SimpleProperty) properties.getProperty(385);
				ColorValue patternFrom = gradFrom == null ? ColorValue.DEFAULT_BACK
						: ColorValue.fromArgb(makeColor(gradFrom.getValue(), 255).toArgb());
				ColorValue patternTo = gradTo == null ? ColorValue.DEFAULT_LINE
						: ColorValue.fromArgb(makeColor(gradTo.getValue(), 255).toArgb());
				textShape.setFill(new PatternFill(patternType, patternFrom, patternTo));
			}
			break;
		case 2:
		case 3:
			// Picture fill: 390 minus one is the picture index. A Link already in pictureLinks is
			// reused; otherwise a new one is made from the PICTURES table and cached, and if that
			// table is missing the fill gets a null Link. The int index is boxed to an Integer for
			// get, matching the Integer keys stored by put.
			SimpleProperty pictureId = (SimpleProperty) properties.getProperty(390);
			if(pictureId != null) {
				int pictureIndex = pictureId.getValue() - 1;
				// look up the image in the cache. 
				Link link = null;
				if(pictureLinks.get(pictureIndex) == null) {
					if(context.getLinks().getTable(PPTContext.PICTURES) != null) {
						link = context.getLinks().getTable(PPTContext.PICTURES).newLink();
						pictureLinks.put(new Integer(pictureIndex), link);
					}
				}
				else {
					link = (Link) pictureLinks.get(pictureIndex);
				}
				// No crop (all 0) and a tile of 100000 on every side; type 2 passes the extra true
				// flag to BlipFill, and the opacity from 386 is passed only when 386 exists.
				RelativeRect source = new RelativeRect(0, 0, 0, 0);
				RelativeRect tile = new RelativeRect(100000, 100000, 100000, 100000);
				if(fillColorProp != null) {
					if(2 == property) {
						textShape.setFill(new BlipFill(link, source, tile, Percentage.of(colorAlpha), true));
					}
					else {
						textShape.setFill(new BlipFill(link, source, tile, Percentage.of(colorAlpha)));
					}
				}
				else {
					if(2 == property) {
						textShape.setFill(new BlipFill(link, source, tile, null, true));
					}
					else {
						textShape.setFill(new BlipFill(link, source, tile));
					}
				}
			}
			break;
		// Type 5 gives a rectangle-path gradient and 7 a linear one, and a null result leaves the
		// fill unset; type 9 takes the slide background, and any other type, such as 4, 6 or -1,
		// sets no fill.
		case 5:
			PathGradientFill gradient = buildPathGradientFill(shapeContainer, GradientPath.Rectangle, property);
			if(gradient != null) {
				textShape.setFill(gradient);
			}
			break;
		case 7:
			LinearGradientFill linearGradient = buildLinearGradientFill(shapeContainer);
			if(linearGradient != null) {
				textShape.setFill(linearGradient);
			}
			break;
		case 9:
			textShape.setUseBackgroundFill(true);
			break;
		default:
			break;
		}
		// Client data is copied only when the shape has a client record: type and mode go through
		// ValueMapper and the index is kept as stored, under ids 2101, 2104 and 2103.
		if(shapeContainer.getClientData() != null && shapeContainer.getClientData().getClientRecord() != null) {
			ClientDataProperties fill = null;
            if (shapeContainer.getClientData() != null &&
            		shapeContainer.getClientData().getClientRecord() != null) {
                ClientRecord fillBase = shapeContainer.getClientData().getClientRecord();
                fill = new ClientDataProperties();
                fill.set(2101, EnumValue.of(ValueMapper.toClientType(fillBase.getType())));
                fill.set(2103, IntegerValue.of(fillBase.getIndex()));
                fill.set(2104, EnumValue.of(ValueMapper.toClientMode(fillBase.getMode())));
            }
			textShape.setClientData(fill);
		}
		// Process the line style information
		textShape.setLineProperties(buildLineStyle(properties));
		
		TextBodyProperties textProperties = new TextBodyProperties();
		// rotation
		textProperties.set(1901, new Angle(getRotation(properties)));
		SimpleProperty vertAlignment = (SimpleProperty) properties.getProperty(137);
		// Text direction defaults to horizontal; a stored value goes through
		// ValueMapper.toTextDirection.
		textProperties.set(1905, EnumValue.of(vertAlignment == null ? TextDirection.Horizontal : ValueMapper.toTextDirection(vertAlignment.getValue())));
		SimpleProperty wordWrap = (SimpleProperty) properties.getProperty(133);
		// Word wrap is on only when 133 equals 2.
		textProperties.set(1906, wordWrap != null && 2 == wordWrap.getValue() ? BooleanValue.TRUE : BooleanValue.FALSE);
		SimpleProperty leftMargin = (SimpleProperty) properties.getProperty(129);
		// Margins default to 91440 on the left and right and 45720 on the top and bottom; stored
		// values are used unscaled.
		textProperties.set(1907, Length.of(2, leftMargin == null ? 91440 : leftMargin.getValue()));
		SimpleProperty topMargin = (SimpleProperty) properties.getProperty(130);
		textProperties.set(1908, Length.of(2, topMargin == null ? 45720 : topMargin.getValue()));
		SimpleProperty rightMargin = (SimpleProperty) properties.getProperty(131);
		textProperties.set(1909, Length.of(2, rightMargin == null ? 91440 : rightMargin.getValue()));
		SimpleProperty bottomMargin = (SimpleProperty) properties.getProperty(132);
		textProperties.set(1910, Length.of(2, bottomMargin == null ? 45720 : bottomMargin.getValue()));
		ArrayProperty textLinkCount = (ArrayProperty) properties.getProperty(192);
		// The mere presence of array property 192 turns 1914 off; 1918 and 1919 turn on only for
		// values above 0.
		textProperties.set(1914, textLinkCount != null ? BooleanValue.FALSE : BooleanValue.TRUE);
		SimpleProperty textDirection = (SimpleProperty) properties.getProperty(189);
		textProperties.set(1918, textDirection == null || textDirection.getValue() <= 0 ? BooleanValue.FALSE : BooleanValue.TRUE);
		
		SimpleProperty shapeTextFit = (SimpleProperty) properties.getProperty(191);
		textProperties.set(1919, EnumValue
				.of(shapeTextFit == null || shapeTextFit.getValue() <= 0 ? TextAutofit.NoFix : TextAutofit.ShapeFix));
		textShape.setBodyProperties(textProperties);
		// The transform is built from the anchor after the text body, with the same rotation.
		textShape.setTransform(buildTransform(properties, shapeContainer));
		// set the shape geometry; shape type 0 carries its own path
		if(shapeContainer.getShapeRecord().getShapeType() == 0) {
			CustomPath shape = buildCustomGeometry(shapeContainer);
			CustomShapeGeometry geometry = new CustomShapeGeometry(shape);
			textShape.setGeometry(geometry);
		}
		else {
			PresetShapeGeometry shape = new PresetShapeGeometry(new PresetGeometry(ValueMapper.toShapeType(shapeContainer.getShapeName())));
			textShape.setGeometry(shape);
		}
		
		// find the shape's text; a placeholder also takes its master's list style.
		if(placeholders != null && placeholders.length > 0) {
			// The first shape text record with this shape id is taken; without any placeholders,
			// no text is passed on.
			for(int i = 0; i != placeholders.length; i++) {
				if(placeholders[i].getShapeId() == docShapeIndex) {
					placeholderRecord = placeholders[i];
					break;
				}
			}
		}
		// The master list style is applied only when the shape has a placeholder and a matching
		// shape text record; getPlaceholderListStyle can still return null, and then no style is
		// set.
		if(shapeContainer.getPlaceholder() != null) {
			if(placeholderRecord != null) {
				ShapeStyle listStyle = getPlaceholderListStyle(shapeContainer, placeholderRecord);
				if(listStyle != null) {
					textShape.setStyle(listStyle);
				}
			}
		}
		// The shape is built before the text is handed over, since the ParagraphConverter receives
		// the built shape's text body, list style and shape id; the three setters come before
		// addPlaceholder.
		TextShape result = textShape.build(context);
		// convert the shape's text
		if(placeholderRecord != null) {
			paragraphConverter.setTextBody(result.getTextBody());
			paragraphConverter.setListStyle(result.getListStyle());
			paragraphConverter.setShapeId(result.getShapeId());
			paragraphConverter.addPlaceholder(placeholderRecord);
		}
		return result;
	}
	
	/**
	 * Decodes the vertex and segment arrays into a CustomPath sized to the anchor's width and
	 * height; returns null when either array is missing.
	 */
	private static CustomPath buildCustomGeometry(ShapeContainer shapeContainer) {
		ShapeProperties properties = shapeContainer.getProperties();
		byte[] vertices = properties.getVertices();
		byte[] segments = properties.getSegments();
		if(vertices == null) {
			return null;
		}
		if(segments == null) {
			return null;
		}
		CustomPathBuilder path = new CustomPathBuilder();
		// the first value of each array is its number of entries
		short pointCount = ByteReader.readShort(vertices, 0);
		short segmentCount = ByteReader.readShort(segments, 0);
		// vertexIndex is the next unread vertex; it only moves forward and caps the loop together
		// with the segment count.
		int vertexIndex = 0;
		path.begin();
		path.setFillMode(PathFillMode.Norm);
		path.setStroke(true);
		DrawingRect size = shapeContainer.getAnchor();
		// The path takes the anchor's width and height unscaled, unlike buildTransform.
		path.setWidth(size.width);
		path.setHeight(size.height);
		// each segment entry tells how many vertices the next command consumes
		for(int i = 0; i < segmentCount && vertexIndex < pointCount; i++) {
			byte[] symbol = SegmentTypes.getEntry(i, segments);
			// Move and line commands each take one vertex, with x read as a short at byte 0 and y
			// at byte 2.
			if(Arrays.equals(symbol, SegmentTypes.MOVE_TO)) {
				byte[] vertex = SegmentTypes.getEntry(vertexIndex, vertices);
				vertexIndex++;
				short x = ByteReader.readShort(vertex, 0);
				short y = ByteReader.readShort(vertex, 2);
				path.moveTo(new PathCoordinate(x), new PathCoordinate(y));
			}
			else if(Arrays.equals(symbol, SegmentTypes.LINE_TO)) {
				byte[] vertex = SegmentTypes.getEntry(vertexIndex, vertices);
				vertexIndex++;
				short x = ByteReader.readShort(vertex, 0);
				short y = ByteReader.readShort(vertex, 2);
				path.lineTo(new PathCoordinate(x), new PathCoordinate(y));
			}
			else if(Arrays.equals(symbol, SegmentTypes.QUAD_TO) && vertexIndex + 2 <= pointCount) {
				byte[] vertex = SegmentTypes.getEntry(vertexIndex, vertices);
				vertexIndex++;
				short x1 = ByteReader.readShort(vertex, 0);
				short y1 = ByteReader.readShort(vertex, 2);
				byte[] vertex2 = SegmentTypes.getEntry(vertexIndex, vertices);
				vertexIndex++;
				short x2 = ByteReader.readShort(vertex2, 0);
				short y2 = ByteReader.readShort(vertex2, 2);
				path.quadTo(new PathCoordinate(x1), new PathCoordinate(y1), new PathCoordinate(x2), new PathCoordinate(y2));
			}
			else if((Arrays.equals(symbol, SegmentTypes.PARAMETRIC_CURVE_TO) || Arrays.equals(symbol, SegmentTypes.PARAMETRIC_CURVE_TO_ALT)) && vertexIndex + 3 <= pointCount) {
				// the following segment entry belongs to this command
				i++;
				byte[] vertex = SegmentTypes.getEntry(vertexIndex, vertices);
				vertexIndex++;
				short x1 = ByteReader.readShort(vertex, 0);
				short y1 = ByteReader.readShort(vertex, 2);
				byte[] vertex2 = SegmentTypes.getEntry(vertexIndex, vertices);
				vertexIndex++;
				short x2 = ByteReader.readShort(vertex2, 0);
				short y2 = ByteReader.readShort(vertex2, 2);
				byte[] vertex3 = SegmentTypes.getEntry(vertexIndex, vertices);
				vertexIndex++;
				short x3 = ByteReader.readShort(vertex3, 0);
				short y3 = ByteReader.readShort(vertex3, 2);
				path.cubicTo(new PathCoordinate(x1), new PathCoordinate(y1), new PathCoordinate(x2), new PathCoordinate(y2), new PathCoordinate(x3), new PathCoordinate(y3));
			}
			else if(Arrays.equals(symbol, SegmentTypes.CURVE_TO) && vertexIndex + 3 <= pointCount) {
				byte[] vertex = SegmentTypes.getEntry(vertexIndex, vertices);
				vertexIndex++;
				short x1 = ByteReader.readShort(vertex, 0);
				short y1 = ByteReader.readShort(vertex, 2);
				byte[] vertex2 = SegmentTypes.getEntry(vertexIndex, vertices);
				vertexIndex++;
				short x2 = ByteReader.readShort(vertex2, 0);
				short y2 = ByteReader.readShort(vertex2, 2);
				byte[] vertex3 = SegmentTypes.getEntry(vertexIndex, vertices);
				vertexIndex++;
				short x3 = ByteReader.readShort(vertex3, 0);
				short y3 = ByteReader.readShort(vertex3, 2);
				path.cubicTo(new PathCoordinate(x1), new PathCoordinate(y1), new PathCoordinate(x2), new PathCoordinate(y2), new PathCoordinate(x3), new PathCoordinate(y3));
			}
			else if(Arrays.equals(symbol, SegmentTypes.ESCAPE_CURVE)) {
				i++;
				if(i < segmentCount && vertexIndex + 3 <= pointCount
						&& Arrays.equals(SegmentTypes.getEntry(i, segments), SegmentTypes.CURVE_TO)) {
					byte[] vertex = SegmentTypes.getEntry(vertexIndex, vertices);
					vertexIndex++;
					short x1 = ByteReader.readShort(vertex, 0);
					short y1 = ByteReader.readShort(vertex, 2);
					byte[] vertex2 = SegmentTypes.getEntry(vertexIndex, vertices);
					vertexIndex++;
					short x2 = ByteReader.readShort(vertex2, 0);
					short y2 = ByteReader.readShort(vertex2, 2);
					byte[] vertex3 = SegmentTypes.getEntry(vertexIndex, vertices);
					vertexIndex++;
					short x3 = ByteReader.readShort(vertex3, 0);
					short y3 = ByteReader.readShort(vertex3, 2);
					path.cubicTo(new PathCoordinate(x1), new PathCoordinate(y1), new PathCoordinate(x2), new PathCoordinate(y2), new PathCoordinate(x3), new PathCoordinate(y3));
				}
			}
			else if(Arrays.equals(symbol, SegmentTypes.ESCAPE)) {
				// the command is given by the next segment entry
				i++;
				// Past the last segment entry symbol2 is null, and neither branch below runs.
				byte[] symbol2 = i < segmentCount ? SegmentTypes.getEntry(i, segments) : null;
				if(Arrays.equals(symbol2, SegmentTypes.LINE_TO)) {
					// A line after an escape needs at least two vertices left, one more than a
					// plain LINE_TO.
					if(vertexIndex + 1 < pointCount) {
						byte[] vertex = SegmentTypes.getEntry(vertexIndex, vertices);
						short x = ByteReader.readShort(vertex, 0);
						short y = ByteReader.readShort(vertex, 2);
						path.lineTo(new PathCoordinate(x), new PathCoordinate(y));
						vertexIndex++;
					}
				}
				else if(Arrays.equals(symbol2, SegmentTypes.CLOSE)) {
					path.close();
				}
			}
			else if(Arrays.equals(symbol, SegmentTypes.SKIP_POINT)) {
				vertexIndex++;
			}
		}
		// The loop ends at the last segment entry or when vertices run out, whichever comes first;
		// entries matching none of the commands add nothing.
		return path.build();
	}
	
	/**
	 * Builds a linear gradient from the same color sources as buildPathGradientFill, with the
	 * angle from 395 and the order or mirroring of the stops chosen by the focus in 396; returns
	 * null when no colors are found.
	 */
	private LinearGradientFill buildLinearGradientFill(ShapeContainer shape) {
		ShapeProperties properties = shape.getProperties();
		LinearGradientFillBuilder gradient = new LinearGradientFillBuilder();
		ArrayProperty gradStops = (ArrayProperty) 
				properties.getProperty(407);
		int[] colors = null;
		float[] stops = null;
		int count = 0;
		if(gradStops != null) {
			// Array elements are read as in buildPathGradientFill: a color at byte 0 and a 16.16
			// position at byte 4.
			count = gradStops.getCount();
			colors = new int[count];
			stops = new float[count];
			for(int i = 0; i != count; i++) {
				byte[] buffer = gradStops.getElement(i);
				int color = ByteReader.readInt(buffer, 0);
				int position = ByteReader.readInt(buffer, 4);
				float fraction = (float)position / 65536f;
				colors[i] = color;
				stops[i] = fraction;
			}
		}
		else {
			SimpleProperty startColor = (SimpleProperty) properties.getProperty(385);
			SimpleProperty endColor = (SimpleProperty) properties.getProperty(387);
			if(startColor != null && endColor != null) {
				count = 2;
				colors = new int[2];
				stops = new float[2];
				stops[0] = 0;
				stops[1] = 1;
				colors[0] = startColor.getValue();
				colors[1] = endColor.getValue();
			}
		}
		if(count > 0) {
			// Fill angle
			SimpleProperty angle = (SimpleProperty) properties.getProperty(395);
			// 395 is a 16.16 value and the shift keeps whole degrees, so 0xFFA60000 gives -90,
			// which is remapped to 0 below; a missing 395 gives 0 and thus 90.
			int degrees = (angle == null ? 0 : angle.getValue()) >> 16;
			int fillAngle = degrees % 360;
			// Four angles are remapped before normalizing: 0 to 90, -90 to 0, -135 to 45 and -45
			// to 315; all others go straight to ValueMapper.normalizeAngle.
			if(fillAngle == 0) {
				fillAngle = 90;
			}
			else if(fillAngle == -90) {
				fillAngle = 0;
			}
			else if(fillAngle == -135) {
				fillAngle = 45;
			}
			else if(fillAngle == -45) {
				fillAngle = 315;
			}
			fillAngle = (int)ValueMapper.normalizeAngle((float)fillAngle);
			
			// Fill focus
			SimpleProperty focus = (SimpleProperty) properties.getProperty(396);
			// a focus other than 100, 50 or -50 is taken as the default of 0
			if(focus != null && (100 == focus.getValue() || 50 == Math.abs(focus.getValue()))) {
				// Focus 100 keeps the stops and colors in their stored order.
				boolean isRotatable = 100 == focus.getValue();
				int type = focus.getValue();
				if(isRotatable) {
					for(int i = 0; i != count; i++) {
						gradient.addPosition((int)(stops[i] * 1000f * 100f));
						gradient.addColor(ColorValue.fromArgb(makeColor(colors[i], 255).toArgb()));
					}
				}
				else if(50 == type) {
					if (90 == fillAngle) {
						for(int i = 0; i != count; i++) {
							gradient.addPosition((int)(stops[i] / 2f * 1000f * 100f));
				            gradient.addColor(ColorValue.fromArgb(makeColor(colors[i], 255).toArgb()));
						}
						for(int i = 0; i != count; i++) {
							gradient.addPosition((int)(((stops[i] / 2f) + 0.5) * 1000f * 100f));
				        }
						for(int i = count - 1; i >= 0; i--) {
				            gradient.addColor(ColorValue.fromArgb(makeColor(colors[i],255).toArgb()));
				        }
					}
					else {
						for(int i = 0; i != count; i++) {
							gradient.addPosition((int)(stops[i] / 2f * 1000f * 100f));
						}
						for(int i = count - 1; i >= 0; i--) {
				            gradient.addColor(ColorValue.fromArgb(makeColor(colors[i],255).toArgb()));
						}
						for(int i = 0; i != count; i++) {
							gradient.addPosition((int)(((stops[i] / 2f) + 0.5) * 1000f * 100f));
							gradient.addColor(ColorValue.fromArgb(makeColor(colors[i],255).toArgb()));
						}
					}
				}
				else if(-50 == type) {
					if (90 == fillAngle) {
						for(int i = 0; i != count; i++) {
							gradient.addPosition((int)(stops[i] / 2f * 1000f * 100f));
						}
						for(int i = count - 1; i >= 0; i--) {
				            gradient.addColor(ColorValue.fromArgb(makeColor(colors[i],255).toArgb()));
						}
						for(int i = 0; i != count; i++) {
							gradient.addPosition((int)(((stops[i] / 2f) + 0.5) * 1000f * 100f));
					            gradient.addColor(ColorValue.fromArgb(makeColor(colors[i], 255).toArgb()));
						}
			        }
			        else {
						for(int i = 0; i != count; i++) {
							gradient.addPosition((int)(stops[i] / 2f * 1000f * 100f));
							gradient.addColor(ColorValue.fromArgb(makeColor(colors[i],255).toArgb()));
						}
						for(int i = 0; i != count; i++) {
							gradient.addPosition((int)(((stops[i] / 2f) + 0.5) * 1000f * 100f));
						}
						for(int i = count - 1; i >= 0; i--) {
							gradient.addColor(ColorValue.fromArgb(makeColor(colors[i], 255).toArgb()));
						}
			        }
				}
			}
			else {
				// Any other focus, or none, keeps the positions and adds the colors last to first.
				for(int i = 0; i != count; i++) {
					gradient.addPosition((int)(stops[i] * 1000f * 100f));
				}
				for(int i = count - 1; i >= 0; i--) {
					gradient.addColor(ColorValue.fromArgb(makeColor(colors[i],255).toArgb()));
				}
			}
			// Whole degrees times 60000, so 45 becomes 2700000.
			gradient.setAngle(new Angle(fillAngle * 60000));
	
			// Scaled is set only when secondary properties exist, and is true only when bits 5 and
			// 21 of their 447 are both set.
			SecondaryProperties shapeStyle = shape.getSecondaryProperties();
			if(shapeStyle != null){
				SimpleProperty rotationStyle = (SimpleProperty) shapeStyle
						.getProperty(447);
				
				gradient.setScaled(BooleanValue.of(rotationStyle != null && (rotationStyle.getValue() & (1<<5)) != 0 && (rotationStyle.getValue() & (1<<21)) != 0));
			}
			// The tile mode is always Clamp, as for the path gradient.
			gradient.setTileMode(EnumValue.of(TileMode.Clamp));
            return gradient.build();
		}
		return null;
	}
	
	/**
	 * Builds a Picture with its Link, locks, hit flag, cropped picture fill, autofit, line and
	 * transform.
	 */
	private Picture convertPicture(ShapeContainer shapeContainer) {
		LinkType slideShape = LinkType.of(Shape.class, "03_Slide_Shape");
		if(context.getLinks().getTable(slideShape) == null) {
			context.getLinks().putTable(slideShape, new LinkTable(1L));
		}
		int docShapeIndex = shapeContainer.getShapeId();
		Link shapeContainerId = context.getLinks().getTable(slideShape).getLink(String.valueOf(docShapeIndex));
		context.getLinks().getTable(slideShape).register(shapeContainerId);
		String name = shapeContainer.getShapeName();
		PictureBuilder image = new PictureBuilder(shapeContainerId, name);
		// read the locks applied to this shape
		ShapeProperties properties = shapeContainer.getProperties();
		List issuedLocks = new ArrayList();
		issuedLocks.add(ShapeLock.noAdjustHandles);
		issuedLocks.add(ShapeLock.noChangeArrowheads);
		issuedLocks.add(ShapeLock.noChangeAspect);
		issuedLocks.add(ShapeLock.noChangeShapeType);
		issuedLocks.add(ShapeLock.noEditPoints);
		issuedLocks.add(ShapeLock.noGroup);
		issuedLocks.add(ShapeLock.noMove);
		issuedLocks.add(ShapeLock.noResize);
		issuedLocks.add(ShapeLock.noRotation);
		issuedLocks.add(ShapeLock.noSlection);
		// Pictures add noCrop to the ten locks connectors use.
		issuedLocks.add(ShapeLock.noCrop);
		
		Map shapeLocks = getShapeLocks(issuedLocks, properties);
		for(ShapeLock key : (Set<ShapeLock>)shapeLocks.keySet()) {
			switch(key) {
			case noAdjustHandles:
				image.setNoAdjustHandles(((Boolean)shapeLocks.get(key)).booleanValue());
				break;
			case noChangeArrowheads:
				image.setNoChangeArrowheads(((Boolean)shapeLocks.get(key)).booleanValue());
				break;
			case noChangeAspect:
				image.setNoChangeAspect(((Boolean)shapeLocks.get(key)).booleanValue());
				break;
			case noChangeShapeType:
				image.setNoChangeShapeType(((Boolean)shapeLocks.get(key)).booleanValue());
				break;
			case noEditPoints:
				image.setNoEditPoints(((Boolean)shapeLocks.get(key)).booleanValue());
				break;
			case noGroup:
				if(((Boolean)shapeLocks.get(key)).booleanValue()) {
					image.lockGroup();
				}
				break;
			case noMove:
				image.setNoMove(((Boolean)shapeLocks.get(key)).booleanValue());
				break;
			case noResize:
				image.setNoResize(((Boolean)shapeLocks.get(key)).booleanValue());
				break;
			case noRotation:
				image.setNoRotation(((Boolean)shapeLocks.get(key)).booleanValue());
				break;
			case noSlection:
				image.setNoSelect(((Boolean)shapeLocks.get(key)).booleanValue());
				break;
			case noCrop:
				image.setNoCrop(((Boolean)shapeLocks.get(key)).booleanValue());
				break;
			default:
				break;
			}
		}
		SimpleProperty hitProperty = (SimpleProperty) properties.getProperty(831);
		// noHit is true when 831 is missing or has bit 27 set.
		image.setNoHit(hitProperty == null || (hitProperty.getValue() & (1<<27)) != 0 ? true : false);
		BlipFill crop = null;
		SimpleProperty pictureId = (SimpleProperty) properties.getProperty(260);
		if(pictureId != null) {
			// 260 holds a 1-based picture index; its Link is looked up or created through
			// pictureLinks, as for picture fills.
			int pictureIndex = pictureId.getValue() - 1;
			// look up the image in the cache. 
			Link link = null;
			if(pictureLinks.get(pictureIndex) == null) {
				if(context.getLinks().getTable(PPTContext.PICTURES) != null) {
					link = context.getLinks().getTable(PPTContext.PICTURES).newLink();
					pictureLinks.put(new Integer(pictureIndex), link);
				}
			}
			else {
				link = (Link) pictureLinks.get(pictureIndex);
			}
			SimpleProperty cropFromLeft = (SimpleProperty) properties.getProperty(258);
			SimpleProperty cropFromTop = (SimpleProperty) properties.getProperty(256);
			SimpleProperty cropFromRight = (SimpleProperty) properties.getProperty(259);
			SimpleProperty cropFromBottom = (SimpleProperty) properties.getProperty(257);
			// each crop is a 16.16 fixed-point fraction of the picture, kept in 1/1000 %
			int left = cropFromLeft == null ? 0 : (int)(cropFromLeft.getValue() / 65536d * 1000 * 100);
			int top = cropFromTop == null ? 0 : (int)(cropFromTop.getValue() / 65536d * 1000 * 100);
			int right = cropFromRight == null ? 0 : (int)(cropFromRight.getValue() / 65536d * 1000 * 100);
			int bottom = cropFromBottom == null ? 0 : (int)(cropFromBottom.getValue() / 65536d * 1000 * 100);
			// A crop of 6554, for example, is 6554 / 65536 * 100000 = 10000.6, stored as 10000; a
			// missing side is 0, and the tile stays 100000 on every side.
			RelativeRect source = new RelativeRect(left, top, right, bottom);
			RelativeRect tile = new RelativeRect(100000, 100000, 100000, 100000);
			crop = new BlipFill(link, source, tile);
		}
		// Without 260 the blip fill passed is null.
		image.setBlipFill(crop);
		image.setAutoFit(getAutoFit(properties));
		image.setLineProperties(buildLineStyle(properties));
		// Autofit, line style and transform come from the same helpers as connectors and text
		// shapes.
		image.setTransform(buildTransform(properties, shapeContainer));
		return image.build(context);
	}
	
	/**
	 * Reads property 4 as 16.16 degrees, keeps the whole part modulo 360, normalizes it and
	 * multiplies by 60000; 0x002D0000 gives 45 before normalizing, and a missing property gives 0.
	 * Java's % keeps the sign, so -90 stays -90 until ValueMapper.normalizeAngle.
	 */
	private static int getRotation(ShapeProperties properties) {
		SimpleProperty rotationProp = (SimpleProperty)
				properties.getProperty(4);
		int rotation = rotationProp == null ? 0 : rotationProp.getValue();
		rotation = rotation >> 16;
		rotation = rotation % 360;
		return (int)(ValueMapper.normalizeAngle((float)rotation) * 60000);
	}

	/**
	 * Builds a Background when the given shape's 831 is above zero, taking the fill from
	 * masterShapeTree rather than from the given shape; returns null for a null shape, when
	 * masterShapeTree isn't loaded, or when 831 is missing or not positive.
	 */
	protected final Background convertBackground(ShapeContainer shape) {
		if (shape == null) {
			return null;
		}
		if (masterShapeTree == null) {
			return null;
		}
		ShapeProperties mainProperties = shape.getProperties();
		ShapeProperties masterProperties = masterShapeTree.getProperties();
		SimpleProperty hitProperty = (SimpleProperty) mainProperties.getProperty(831);
		boolean present = hitProperty != null && hitProperty.getValue() > 0;
		if (present) {
			Fill fill = null;
			SimpleProperty fillType = (SimpleProperty) masterProperties.getProperty(384);
			
			// Here a missing fill type means a solid fill (0), and the solid case falls back to
			// ColorValue.DEFAULT_FILL when getFillColor returns null.
			int property = fillType == null ? 0 : fillType.getValue();
			switch(property) {
			case 0:
				DrawingColor fillColor = getFillColor(masterProperties);
				fill = new SolidFill(fillColor == null ? ColorValue.DEFAULT_FILL
						: ColorValue.fromArgb(fillColor.toArgb()));
				break;
			// Pattern backgrounds read 390, 387 and 385 the same way convertTextShape does; an
			// index outside the blip entries leaves no fill.
			case 1:
				SimpleProperty patternProp = (SimpleProperty) masterProperties.getProperty(390);
				if(patternProp != null && isBlipIndex(patternProp.getValue() - 1)) {
					int blipIndex = patternProp.getValue() - 1;
					BlipEntry blip = (BlipEntry) blipEntries.get(blipIndex);
					PatternType patternType = ValueMapper.toPatternType(blip.getBlipData());
					SimpleProperty gradFrom = (SimpleProperty) masterProperties.getProperty(387);
					SimpleProperty gradTo = (SimpleProperty) masterProperties.getProperty(385);
					ColorValue patternFrom = gradFrom == null ? ColorValue.DEFAULT_BACK
							: ColorValue.fromArgb(makeColor(gradFrom.getValue(), 255).toArgb());
					ColorValue patternTo = gradTo == null ? ColorValue.DEFAULT_LINE
							: ColorValue.fromArgb(makeColor(gradTo.getValue(), 255).toArgb());
					fill = new PatternFill(patternType, patternFrom, patternTo);
				}
				break;
			// Picture backgrounds share Links through pictureLinks like text shape fills, and they
			// carry no opacity.
			case 2:
			case 3:
				SimpleProperty pictureId = (SimpleProperty) masterProperties.getProperty(390);
				if(pictureId != null) {
					int pictureIndex = pictureId.getValue() - 1;
					// look up the image in the cache. 
					Link link = null;
					if(pictureLinks.get(pictureIndex) == null) {
						if(context.getLinks().getTable(PPTContext.PICTURES) != null) {
							link = context.getLinks().getTable(PPTContext.PICTURES).newLink();
							pictureLinks.put(new Integer(pictureIndex), link);
						}
					}
					else {
						link = (Link) pictureLinks.get(pictureIndex);
					}
					RelativeRect source = new RelativeRect(0, 0, 0, 0);
					RelativeRect tile = new RelativeRect(100000, 100000, 100000, 100000);
					if(2 == property) {
						fill = new BlipFill(link, source, tile, null, true);
					}
					else {
						fill = new BlipFill(link, source, tile);
					}
				}
				break;
			// Both 5 and 6 build a rectangle-path gradient, and the type is passed on so that 6
			// can center the fill rectangle.
			case 5:
			case 6:
				fill = buildPathGradientFill(masterShapeTree, GradientPath.Rectangle, property);
				break;
			case 7:
				fill = buildLinearGradientFill(masterShapeTree);
				break;
			default:
				break;
			}
			// The Background is returned even when no fill could be built.
			Background background = new Background(context, false);
			if (fill != null) {
				background.setFill(fill);
			}
			return background;
		}
		return null;
	}
	
	/**
	 * Builds the slide's top group: its Link and name come from the background shape, or the group
	 * container's first shape when there is none, and its children are converted in record order.
	 */
	protected final GroupShape convertSlide(SlideDrawing slideShapeTree) {
		LinkType slideShapeContainer = LinkType.of(Shape.class, "03_Slide_Shape");
		if(context.getLinks().getTable(slideShapeContainer) == null) {
			context.getLinks().putTable(slideShapeContainer, new LinkTable(1L));
		}
		ShapeContainer groupContainer = slideShapeTree.getDrawingContainer();
		ShapeContainer group = groupContainer.getBackgroundShape();
		if(group == null && groupContainer.getGroupContainer() != null) {
			if(groupContainer.getGroupContainer().getFirstShape() != null) {
				group = groupContainer.getGroupContainer().getFirstShape();
			}
		}
		int id = group.getShapeId();
		Link refId = context.getLinks().getTable(slideShapeContainer).getLink(String.valueOf(id));
		context.getLinks().getTable(slideShapeContainer).register(refId);
		SlideGroupBuilder grBuilder = new SlideGroupBuilder(refId, group.getShapeName());
		GroupLocks groupLock = GroupLocks.createDefault();
		// The top group gets a default GroupLocks with ungroup, rotate, aspect, group, move,
		// resize and select all locked.
		grBuilder.setLocks(groupLock).setNoUngroup(true).setNoRotate(true).setNoChangeAspect(true).lockGroup().setNoMove(true).setNoResize(true).setNoSelect(true);
		Iterator shapeTree = groupContainer.getGroupContainer().childIterator();
		// The first child is consumed here; unless it is a ShapeContainer with record id -4092, no
		// shapes are added and the group is built empty.
		DrawingRecord groupContainer2 = (DrawingRecord) shapeTree.next();
		// the group starts with its own shape record, the shapes follow
		if(groupContainer2 instanceof ShapeContainer && 
				-4092 == groupContainer2.getRecordId()) {
			while(shapeTree.hasNext()) {
				DrawingRecord rawShape = (DrawingRecord) shapeTree.next();
				Shape shape = null;
				// Records with id -4092 go to convertShape and -4093 to convertGroup; null results
				// and all other records are skipped.
				if(-4092 == rawShape.getRecordId()) {
					shape = convertShape((ShapeContainer)rawShape);
					if(shape == null) {
						continue;
					}
				}
				else if(-4093 == rawShape.getRecordId()) {
					shape = convertGroup((ShapeContainer)rawShape);
					if(shape == null) {
						continue;
					}
				}
				else {
					// we cannot process this shape
					continue;
				}
				grBuilder.addShape(shape);	
			}
		}
		return (GroupShape) grBuilder.build(context);
	}

	/**
	 * Converts a nested group: its first child is the group's own shape and gives the Link, name,
	 * rotation and flips, while the container gives the child and group bounds; the remaining
	 * children are converted like the slide's, recursing into inner groups. Returns null for a
	 * deleted group or when the first child isn't a -4092 shape container.
	 */
	private Shape convertGroup(ShapeContainer group) {
		Iterator shapeTree = group.childIterator();
		DrawingRecord groupContainer2 = (DrawingRecord) shapeTree.next();
		// the group starts with its own shape record, the shapes follow
		if(groupContainer2 instanceof ShapeContainer && 
				-4092 == groupContainer2.getRecordId()) {
			ShapeContainer groupShape = (ShapeContainer)groupContainer2;
			if(groupShape.isDeleted()) {
				// group is deleted
				return null;
			}
			LinkType slideShapeContainer = LinkType.of(Shape.class, "03_Slide_Shape");
			if(context.getLinks().getTable(slideShapeContainer) == null) {
				context.getLinks().putTable(slideShapeContainer, new LinkTable(1L));
			}
			int id = groupShape.getShapeId();
			Link refId = context.getLinks().getTable(slideShapeContainer).getLink(String.valueOf(id));
			context.getLinks().getTable(slideShapeContainer).register(refId);
			GroupBuilder grBuilder = new GroupBuilder(refId, groupShape.getShapeName());
			TransformProperties groupTransform = new TransformProperties();
			ShapeProperties properties = groupShape.getProperties();
			// Rotation and flips are read as in buildTransform, but only when the group shape has
			// properties.
			if(properties != null) {
				groupTransform.set(2001, new Angle(getRotation(properties)));
				SimpleProperty flipProp = (SimpleProperty) properties.getProperty(63);
				if(flipProp != null) {
					int flip = flipProp.getValue();
					boolean flipV = (flip & (1<<31)) != 0;
					boolean flipH = (flip & (1<<30)) != 0;
					groupTransform.set(2002, BooleanValue.of(flipH));
					groupTransform.set(2003, BooleanValue.of(flipV));
				}
			}
			// Child bounds go to ids 2008 to 2011 and the group bounds to 2004 to 2007, each
			// scaled by 1587.5 as in buildTransform.
			DrawingRect childBounds = group.getChildBounds();
        	groupTransform.set(2008, Length.of(2, (int)(childBounds.left * 1587.5f)));
        	groupTransform.set(2009, Length.of(2, (int)(childBounds.top * 1587.5f)));
        	groupTransform.set(2010, Length.of(2, (int)(childBounds.width * 1587.5f)));
        	groupTransform.set(2011, Length.of(2, (int)(childBounds.height * 1587.5f)));
        	DrawingRect groupBounds = group.getGroupBounds();
        	groupTransform.set(2004, Length.of(2, (int)(groupBounds.left * 1587.5f)));
        	groupTransform.set(2005, Length.of(2, (int)(groupBounds.top * 1587.5f)));
        	groupTransform.set(2006, Length.of(2, (int)(groupBounds.width * 1587.5f)));
        	groupTransform.set(2007, Length.of(2, (int)(groupBounds.height * 1587.5f)));
			grBuilder.setTransform(groupTransform);
			
			// now continue with the shape tree
        	while(shapeTree.hasNext()) {
        		DrawingRecord rawShape = (DrawingRecord) shapeTree.next();
        		// Each child is given this group as its parent before it is converted.
        		rawShape.setParent(group);
        		Shape shape = null;
        		if(-4092 == rawShape.getRecordId()) {
        			shape = convertShape((ShapeContainer)rawShape);
					if(shape == null) {
						continue;
					}
				}
				else if(-4093 == rawShape.getRecordId()) {
					shape = convertGroup((ShapeContainer)rawShape);
					if(shape == null) {
						continue;
					}
				}
				else {
					// we cannot process this shape
					continue;
				}
        		grBuilder.addShape(shape);
        	}
			return grBuilder.build(context);	
		}
		return null;
	}

	/**
	 * Reads the document, slide and master records this converter works from.
	 */
	public final void loadRecords() {
		// The document container supplies the master list, slide list and blip entries; each is
		// kept only when present, so a missing one leaves the field null.
		RecordPath documentPath = new RecordPath("/", "DocumentContainer");
		if(documentStore.contains(documentPath)) {
			Record record = documentStore.get(documentPath).getRecord();
			if(record instanceof DocumentRecord) {
				DocumentRecord document = (DocumentRecord) record;
				if(document.getMasterList() != null) {
					masterList = document.getMasterList();
				}
				if(document.getSlideList() != null) {
					slideList = document.getSlideList();
				}
				if(document.getDrawingGroup() != null && document.getDrawingGroup().getContainer() != null
						&& document.getDrawingGroup().getContainer().getBlipStore() != null) {
					ShapeContainer blipStore = document.getDrawingGroup().getContainer().getBlipStore();
					if(blipStore != null) {
						blipEntries = blipStore.getBlipEntries();
					}
				}
			}
		}
		// When slideId names a SlideContainer, its drawing gives the placeholders and solver
		// container, and its master decides the text styles, color scheme and background.
		RecordPath slidePath = new RecordPath("/", "SlideContainer", slideId);
		if(documentStore.contains(slidePath)) {
			Record record = documentStore.get(slidePath).getRecord();
			if(record instanceof SlideRecord) {
				SlideRecord slide = (SlideRecord) record;
				if(slide.getDrawing() != null) {
					placeholders = slide.getDrawing().getShapeTexts();
					if(slide.getDrawing().getDrawingContainer() != null) {
						shapeTree = slide.getDrawing().getDrawingContainer().getSolverContainer();
					}
				}
				SlideAtom slideAtom = slide.getSlideAtom();
				// The slide atom's master id is turned into a persist id, which then indexes the
				// master records.
				int masterIndex = lookupIndex(slideAtom.getMasterId());
				RecordPath masterPath = new RecordPath("/", "MainMasterContainer", masterIndex);
				// Text styles come from the main master found at that index.
				if(documentStore.contains(masterPath)) {
					Record masterRecord = documentStore.get(masterPath).getRecord();
					if(masterRecord instanceof MainMasterRecord) {
						MainMasterRecord master = (MainMasterRecord) masterRecord;
						if(master.getTextStyles() != null) {
							masterStyles = master.getTextStyles();
						}
					}
				}
				else {
					// the master may be stored as a slide that refers to a main master
					RecordPath layoutPath = new RecordPath("/", "SlideContainer", masterIndex);
					if(documentStore.contains(layoutPath)) {
						Record layoutRecord = documentStore.get(layoutPath).getRecord();
						if(layoutRecord instanceof SlideRecord) {
							SlideRecord layout = (SlideRecord) layoutRecord;
							if(layout.getSlideAtom() != null) {
								int layoutMasterIndex = lookupIndex(layout.getSlideAtom().getMasterId());
								RecordPath layoutMasterPath = new RecordPath("/", "MainMasterContainer", layoutMasterIndex);
								if(documentStore.contains(layoutMasterPath)) {
									Record layoutMasterRecord = documentStore.get(layoutMasterPath).getRecord();
									if(layoutMasterRecord instanceof MainMasterRecord) {
										MainMasterRecord master = (MainMasterRecord) layoutMasterRecord;
										if(master.getTextStyles() != null) {
											masterStyles = master.getTextStyles();
										}
									}
								}
							}
						}
					}
				}
				// A slide that doesn't follow the master scheme keeps its own color scheme and
				// background shape; otherwise both come from the main master, or from a slide
				// container at the master index when no main master is stored there.
				if(!slideAtom.followsMasterScheme()) {
					colorScheme = slide.getColorScheme();
					if(slide.getDrawing() != null && slide.getDrawing().getDrawingContainer() != null
							&& slide.getDrawing().getDrawingContainer().getBackgroundShape() != null) {
						SlideDrawing drawing = slide.getDrawing();
						masterShapeTree = drawing.getDrawingContainer().getBackgroundShape();
					}
				}
				else {
					int schemeMasterIndex = lookupIndex(slideAtom.getMasterId());
					RecordPath schemeMasterPath = new RecordPath("/", "MainMasterContainer", schemeMasterIndex);
					if(documentStore.contains(schemeMasterPath)) {
						Record schemeRecord = documentStore.get(schemeMasterPath).getRecord();
						if(schemeRecord instanceof MainMasterRecord) {
							MainMasterRecord master = (MainMasterRecord) schemeRecord;
							colorScheme = master.getColorScheme();
							if(master.getDrawing() != null && master.getDrawing().getDrawingContainer() != null
									&& master.getDrawing().getDrawingContainer().getBackgroundShape() != null) {
								SlideDrawing drawing = master.getDrawing();
								masterShapeTree = drawing.getDrawingContainer().getBackgroundShape();
							}
						}
					}
					else {
						RecordPath schemeSlidePath = new RecordPath("/", "SlideContainer", schemeMasterIndex);
						if(documentStore.contains(schemeSlidePath)) {
							Record schemeRecord = documentStore.get(schemeSlidePath).getRecord();
							if(schemeRecord instanceof SlideRecord) {
								// The local slide variable is reused for the slide container found
								// at the master index.
								slide = (SlideRecord) schemeRecord;
								colorScheme = slide.getColorScheme();
								if(slide.getDrawing() != null && slide.getDrawing().getDrawingContainer() != null
										&& slide.getDrawing().getDrawingContainer().getBackgroundShape() != null) {
									SlideDrawing drawing = slide.getDrawing();
									masterShapeTree = drawing.getDrawingContainer().getBackgroundShape();
								}
							}
						}
					}
				}
			}
		}
		else {
			// With no slide container under this id, slideId is taken as a main master index; that
			// record gives the placeholders, solver container, text styles, color scheme and
			// background, and it is fetched without a contains check.
			RecordPath masterPath = new RecordPath("/", "MainMasterContainer", slideId);
			Record record = documentStore.get(masterPath).getRecord();
			if(record instanceof MainMasterRecord) {
				MainMasterRecord master = (MainMasterRecord) record;
				if(master.getDrawing() != null) {
					placeholders = master.getDrawing().getShapeTexts();
					if(master.getDrawing().getDrawingContainer() != null) {
						shapeTree = master.getDrawing().getDrawingContainer().getSolverContainer();
					}
				}
				if(master.getTextStyles() != null) {
					masterStyles = master.getTextStyles();
				}
				colorScheme = master.getColorScheme();
				if(master.getDrawing() != null && master.getDrawing().getDrawingContainer() != null
						&& master.getDrawing().getDrawingContainer().getBackgroundShape() != null) {
					SlideDrawing drawing = master.getDrawing();
					masterShapeTree = drawing.getDrawingContainer().getBackgroundShape();
				}
			}
		}
		// Fonts and the ParagraphConverter come last, so the converter receives the slide list,
		// color scheme and master styles as they stand once all the lookups above are done.
		fonts = new FontTableReader(context).readFonts(documentStore);
		paragraphConverter = new ParagraphConverter(slideId, fonts);
		paragraphConverter.setSlideList(slideList);
		paragraphConverter.setColorScheme(colorScheme);
		paragraphConverter.setMasterStyles(masterStyles);
	}
}

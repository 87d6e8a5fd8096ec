/*
 * Renders one slide: fills the page with the system window colour or opaque white, paints the
 * background fill over it, then draws the shape tree in child order so later shapes cover earlier
 * ones. drawShape walks groups recursively, applying each shape's rotation, flips and group
 * coordinate mapping on the canvas; leaf shapes get an outline Path from outline, which fill and
 * stroke then paint, and text shapes hand their box to TextBoxRenderer. All geometry is in slide
 * units, and the single canvas.scale in draw turns them into pixels, so stroke widths and gradient
 * extents grow with the slide.
 */
package com.lanrobex.office.powerpoint.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.lanrobex.office.powerpoint.PPTContext;
import com.lanrobex.office.powerpoint.attr.Angle;
import com.lanrobex.office.powerpoint.attr.BlipFill;
import com.lanrobex.office.powerpoint.attr.BooleanValue;
import com.lanrobex.office.powerpoint.attr.ColorValue;
import com.lanrobex.office.powerpoint.attr.Fill;
import com.lanrobex.office.powerpoint.attr.Length;
import com.lanrobex.office.powerpoint.attr.LineDash;
import com.lanrobex.office.powerpoint.attr.LineProperties;
import com.lanrobex.office.powerpoint.attr.LinearGradientFill;
import com.lanrobex.office.powerpoint.attr.PathGradientFill;
import com.lanrobex.office.powerpoint.attr.PatternFill;
import com.lanrobex.office.powerpoint.attr.Percentage;
import com.lanrobex.office.powerpoint.attr.SolidFill;
import com.lanrobex.office.powerpoint.attr.TransformProperties;
import com.lanrobex.office.powerpoint.geometry.CustomShapeGeometry;
import com.lanrobex.office.powerpoint.geometry.PresetShapeGeometry;
import com.lanrobex.office.powerpoint.geometry.ShapeGeometry;
import com.lanrobex.office.powerpoint.geometry.path.CustomPath;
import com.lanrobex.office.powerpoint.model.shapes.Background;
import com.lanrobex.office.powerpoint.model.shapes.Connector;
import com.lanrobex.office.powerpoint.model.shapes.GroupShape;
import com.lanrobex.office.powerpoint.model.shapes.Picture;
import com.lanrobex.office.powerpoint.model.shapes.Shape;
import com.lanrobex.office.powerpoint.model.shapes.TextShape;
import com.lanrobex.office.powerpoint.view.text.TextBoxRenderer;

/**
 * One converted slide: its background and shape tree, drawn on a Canvas in EMU scaled to pixels.
 */
public class SlideView {
	private final GraphicsContext graphics;
	private final PPTContext document;
	private final Background background;
	private final GroupShape shapes;

	public SlideView(GraphicsContext graphics, PPTContext document, Background background, GroupShape shapes) {
		this.graphics = graphics;
		this.document = document;
		this.background = background;
		this.shapes = shapes;
	}

	public GroupShape getShapes() {
		return shapes;
	}

	public Background getBackground() {
		return background;
	}

	/** slide width in EMU */
	public float getWidth() {
		// The document's slide size is multiplied by 1587.5 to reach the same units as the shape
		// boxes drawn on the scaled canvas.
		return document.getSlideWidth() * 1587.5f;
	}

	/** slide height in EMU */
	public float getHeight() {
		return document.getSlideHeight() * 1587.5f;
	}

	/** draws the slide with its top left at the canvas origin, scale pixels per EMU */
	public void draw(Canvas canvas, float scale) {
		canvas.save();
		canvas.scale(scale, scale);
		RectF page = new RectF(0, 0, getWidth(), getHeight());
		// Clipping to the page keeps shapes that extend past the slide edges from drawing outside
		// it.
		canvas.clipRect(page);
		Paint paper = new Paint();
		// Painted first so a missing or partly transparent background still leaves an opaque page.
		paper.setColor(document.getSystemColors() != null ? document.getSystemColors().getWindowColor() : 0xFFFFFFFF);
		canvas.drawRect(page, paper);
		if (background != null && background.getFill() != null) {
			Path path = new Path();
			path.addRect(page, Path.Direction.CW);
			fill(canvas, path, page, background.getFill());
		}
		for (Shape shape : shapes.getChildren()) {
			drawShape(canvas, shape, scale);
		}
		canvas.restore();
	}

	/**
	 * A missing transform, or a value that is not a Length, reads as 0, so a shape without a
	 * transform gets an empty box at the origin.
	 */
	private static float length(TransformProperties t, int id) {
		Object value = t == null ? null : t.get(id);
		return value instanceof Length ? ((Length) value).getValue() : 0;
	}

	private static boolean flag(TransformProperties t, int id) {
		Object value = t == null ? null : t.get(id);
		return value instanceof BooleanValue && ((BooleanValue) value).booleanValue();
	}

	private void drawShape(Canvas canvas, Shape shape, float scale) {
		TransformProperties t = shape.getTransform();
		// Properties 2004 and 2005 give the box's left and top, 2006 and 2007 its width and
		// height; for example 100, 200, 300 and 50 give the rectangle from (100,200) to (400,250).
		RectF box = new RectF(length(t, 2004), length(t, 2005), length(t, 2004) + length(t, 2006),
				length(t, 2005) + length(t, 2007));
		// Everything up to the matching restore, including a group's child mapping, applies only
		// to this shape and its descendants.
		canvas.save();
		Object rotation = t == null ? null : t.get(2001);
		if (rotation instanceof Angle && ((Angle) rotation).getValue() != 0) {
			// Rotation and both flips pivot on the box centre, so the shape turns and mirrors in
			// place.
			canvas.rotate(((Angle) rotation).getDegrees(), box.centerX(), box.centerY());
		}
		if (flag(t, 2002) || flag(t, 2003)) {
			// Flag 2002 mirrors horizontally and flag 2003 vertically.
			canvas.scale(flag(t, 2002) ? -1 : 1, flag(t, 2003) ? -1 : 1, box.centerX(), box.centerY());
		}
		if (shape instanceof GroupShape) {
			// Maps the group's child coordinate space onto its box: a child point at the offset
			// (2008, 2009) lands on the box's top left, and the extent (2010, 2011) is stretched
			// to the box size. For a 1000-wide box with a 500-wide child extent, child x values
			// are doubled; without a positive extent no scaling is done.
			float chW = length(t, 2010);
			float chH = length(t, 2011);
			canvas.translate(box.left, box.top);
			if (chW > 0 && chH > 0) {
				canvas.scale(box.width() / chW, box.height() / chH);
			}
			canvas.translate(-length(t, 2008), -length(t, 2009));
			for (Shape child : ((GroupShape) shape).getChildren()) {
				// Children draw inside the group's canvas state, so nested groups compound their
				// transforms.
				drawShape(canvas, child, scale);
			}
		} else {
			Path path = outline(shape.getGeometry(), box);
			// Pictures paint only their picture fill; connectors are never filled but are still
			// stroked. Fill comes before stroke and text last, so the outline sits over the fill
			// and the text over both.
			if (shape instanceof Picture) {
				BlipFill blip = ((Picture) shape).getBlipFill();
				if (blip != null) {
					fill(canvas, path, box, blip);
				}
			} else if (shape.getFill() != null && !(shape instanceof Connector)) {
				fill(canvas, path, box, shape.getFill());
			}
			stroke(canvas, path, shape.getLineProperties());
			if (shape instanceof TextShape) {
				// The box goes in slide units together with scale so the text can be laid out in
				// pixels.
				TextBoxRenderer.draw(canvas, (TextShape) shape, box.left, box.top, box.width(), box.height(), scale);
			}
		}
		canvas.restore();
	}

	/** the outline of a preset or custom geometry in box */
	static Path outline(ShapeGeometry geometry, RectF box) {
		Path path = new Path();
		String preset = geometry instanceof PresetShapeGeometry ? ((PresetShapeGeometry) geometry).getPreset().getName() : null;
		float l = box.left, t = box.top, r = box.right, b = box.bottom, cx = box.centerX(), cy = box.centerY();
		float w = box.width(), h = box.height();
		// Custom paths are stored in their own width and height, and each coordinate is scaled
		// into the box, so a point at (custom width, custom height) lands at the box's bottom
		// right. Command codes other than move, line, quad and cubic close the current subpath.
		if (geometry instanceof CustomShapeGeometry) {
			CustomPath custom = ((CustomShapeGeometry) geometry).getPath();
			if (custom != null && custom.getWidth() > 0 && custom.getHeight() > 0) {
				float sx = w / custom.getWidth(), sy = h / custom.getHeight();
				for (int[] c : custom.getCommands()) {
					switch (c[0]) {
					case CustomPath.MOVE:
						path.moveTo(l + c[1] * sx, t + c[2] * sy);
						break;
					case CustomPath.LINE:
						path.lineTo(l + c[1] * sx, t + c[2] * sy);
						break;
					case CustomPath.QUAD:
						path.quadTo(l + c[1] * sx, t + c[2] * sy, l + c[3] * sx, t + c[4] * sy);
						break;
					case CustomPath.CUBIC:
						path.cubicTo(l + c[1] * sx, t + c[2] * sy, l + c[3] * sx, t + c[4] * sy, l + c[5] * sx, t + c[6] * sy);
						break;
					default:
						path.close();
						break;
					}
				}
				return path;
			}
			// A custom geometry with no path or a zero size falls back to the plain rectangle.
			preset = "rect";
		}
		if ("ellipse".equals(preset)) {
			path.addOval(box, Path.Direction.CW);
		} else if ("roundRect".equals(preset)) {
			// Corner radius is a sixth of the shorter side, e.g. 60 for a 600×360 box.
			float radius = Math.min(w, h) / 6f;
			path.addRoundRect(box, radius, radius, Path.Direction.CW);
		} else if ("triangle".equals(preset)) {
			// Polygon corners use fixed fractions of the box; for instance the arrows give the
			// head the outer third of the width and the shaft the middle half of the height.
			poly(path, cx, t, r, b, l, b);
		} else if ("rtTriangle".equals(preset)) {
			poly(path, l, t, r, b, l, b);
		} else if ("diamond".equals(preset)) {
			poly(path, cx, t, r, cy, cx, b, l, cy);
		} else if ("parallelogram".equals(preset)) {
			poly(path, l + w / 4, t, r, t, r - w / 4, b, l, b);
		} else if ("trapezoid".equals(preset)) {
			poly(path, l + w / 4, t, r - w / 4, t, r, b, l, b);
		} else if ("hexagon".equals(preset)) {
			poly(path, l + w / 4, t, r - w / 4, t, r, cy, r - w / 4, b, l + w / 4, b, l, cy);
		} else if ("octagon".equals(preset)) {
			float dx = w * 0.29f, dy = h * 0.29f;
			poly(path, l + dx, t, r - dx, t, r, t + dy, r, b - dy, r - dx, b, l + dx, b, l, b - dy, l, t + dy);
		} else if ("pentagon".equals(preset)) {
			poly(path, cx, t, r, t + h * 0.38f, r - w * 0.19f, b, l + w * 0.19f, b, l, t + h * 0.38f);
		} else if ("rightArrow".equals(preset)) {
			poly(path, l, t + h / 4, r - w / 3, t + h / 4, r - w / 3, t, r, cy, r - w / 3, b, r - w / 3, b - h / 4, l, b - h / 4);
		} else if ("leftArrow".equals(preset)) {
			poly(path, r, t + h / 4, l + w / 3, t + h / 4, l + w / 3, t, l, cy, l + w / 3, b, l + w / 3, b - h / 4, r, b - h / 4);
		} else if (preset != null && (preset.equals("line") || preset.contains("Connector"))) {
			path.moveTo(l, t);
			path.lineTo(r, b);
		} else {
			// Unknown presets, and geometries that are neither preset nor custom, draw as the box
			// rectangle.
			path.addRect(box, Path.Direction.CW);
		}
		return path;
	}

	/**
	 * Takes x, y pairs: moves to the first point, draws a line to each following point and closes
	 * back to the first.
	 */
	private static void poly(Path path, float... xy) {
		path.moveTo(xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) {
			path.lineTo(xy[i], xy[i + 1]);
		}
		path.close();
	}

	/**
	 * Alpha is in thousandths of a percent: 50000 on an opaque colour gives 255 × 0.5 = 127 after
	 * truncation, clamped to 0–255 with the RGB bits kept. A null alpha leaves the colour as it
	 * is.
	 */
	private static int withAlpha(ColorValue color, Percentage alpha) {
		int argb = color.getArgb();
		if (alpha != null) {
			int a = Math.max(0, Math.min(255, (int) (((argb >>> 24) & 0xff) * alpha.getValue() / 100000f)));
			argb = (argb & 0x00FFFFFF) | (a << 24);
		}
		return argb;
	}

	/**
	 * Each branch only configures the paint, and the shared drawPath at the end paints it. Pattern
	 * fills use just the foreground colour, gradients with fewer than two colours draw nothing,
	 * and a picture fill draws its own bitmap and returns before drawPath.
	 */
	private void fill(Canvas canvas, Path path, RectF box, Fill fill) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		if (fill instanceof SolidFill) {
			paint.setColor(withAlpha(((SolidFill) fill).getColor(), ((SolidFill) fill).getAlpha()));
		} else if (fill instanceof PatternFill) {
			paint.setColor(((PatternFill) fill).getForeground().getArgb());
		} else if (fill instanceof LinearGradientFill) {
			LinearGradientFill g = (LinearGradientFill) fill;
			if (g.getColors().length < 2) {
				return;
			}
			// The gradient runs through the box centre along the angle out to the box edges: at 0°
			// from the middle of the left side to the middle of the right, at 90° from top middle
			// to bottom middle, as canvas y grows downward.
			double a = Math.toRadians(g.getAngle().getDegrees());
			float dx = (float) Math.cos(a) * box.width() / 2, dy = (float) Math.sin(a) * box.height() / 2;
			paint.setShader(new LinearGradient(box.centerX() - dx, box.centerY() - dy, box.centerX() + dx,
					box.centerY() + dy, colors(g.getColors()), stops(g.getPositions()), Shader.TileMode.CLAMP));
		} else if (fill instanceof PathGradientFill) {
			PathGradientFill g = (PathGradientFill) fill;
			if (g.getColors().length < 2) {
				return;
			}
			// The radius is half the larger side, at least 1, so a 400×200 box gets a circle of
			// radius 200 around its centre.
			paint.setShader(new RadialGradient(box.centerX(), box.centerY(), Math.max(1f, Math.max(box.width(), box.height()) / 2),
					colors(g.getColors()), stops(g.getPositions()), Shader.TileMode.CLAMP));
		} else if (fill instanceof BlipFill) {
			Bitmap bitmap = graphics.getBitmap(document, ((BlipFill) fill).getLink());
			if (bitmap == null) {
				return;
			}
			canvas.save();
			// The whole bitmap is stretched into the box and clipped to the outline, so a picture
			// with an ellipse outline shows only its oval part.
			canvas.clipPath(path);
			Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
			canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), box, bitmapPaint);
			canvas.restore();
			return;
		} else {
			return;
		}
		canvas.drawPath(path, paint);
	}

	private static int[] colors(ColorValue[] values) {
		int[] colors = new int[values.length];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = values[i].getArgb();
		}
		return colors;
	}

	/**
	 * Positions are converted from thousandths of a percent to 0–1, clamped, and forced
	 * non-decreasing: [0, 60000, 40000] becomes [0, 0.6, 0.6].
	 */
	private static float[] stops(int[] positions) {
		float[] stops = new float[positions.length];
		for (int i = 0; i < stops.length; i++) {
			stops[i] = Math.max(0f, Math.min(1f, positions[i] / 100000f));
			if (i > 0 && stops[i] < stops[i - 1]) {
				stops[i] = stops[i - 1];
			}
		}
		return stops;
	}

	/**
	 * Strokes only when property 1801 is a positive Length and 1804 a SolidFill; any other line
	 * fill draws no outline. The width is in slide units, so it scales with the canvas.
	 */
	private static void stroke(Canvas canvas, Path path, LineProperties line) {
		if (line == null || !(line.get(1801) instanceof Length) || !(line.get(1804) instanceof SolidFill)) {
			return;
		}
		int width = ((Length) line.get(1801)).getValue();
		if (width <= 0) {
			return;
		}
		SolidFill color = (SolidFill) line.get(1804);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
		paint.setColor(withAlpha(color.getColor(), color.getAlpha()));
		Object dash = line.get(1803);
		// A dot dash uses on and off segments of one line width each; every other non-solid dash
		// uses three widths on and two off, e.g. 30 and 20 for width 10.
		if (dash instanceof LineDash && dash != LineDash.SOLID) {
			float unit = width * 3;
			paint.setPathEffect(dash == LineDash.DOT ? new DashPathEffect(new float[] {width, width}, 0)
					: new DashPathEffect(new float[] {unit, width * 2}, 0));
		}
		canvas.drawPath(path, paint);
	}
}

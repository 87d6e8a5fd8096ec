/*
 * Draws a single SlideView scaled so the whole slide fits inside the padded area and centred
 * there, or enlarged further when notifyScale sets a factor above one. setContentView and
 * notifyScale only store their value and invalidate, so onDraw recomputes the fit from the current
 * sizes on every pass.
 */
package com.lanrobex.office.powerpoint.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows one slide, fitted into the view with its aspect ratio kept and centred.
 */
public class PersentationView extends View {
	private GraphicsContext graphicsContext;
	private SlideView contentView;
	/**
	 * Multiplier on the fitting scale; values at or below one leave the slide at its fitted size,
	 * because onDraw takes the larger of the two.
	 */
	private double minScale = 0;

	public PersentationView(Context context) {
		super(context);
	}

	public PersentationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** the least zoom, relative to fitting the slide into the view */
	public void notifyScale(double minScale) {
		this.minScale = minScale;
		invalidate();
	}

	public GraphicsContext getGraphicsContext() {
		if (graphicsContext == null) {
			graphicsContext = new GraphicsContext(getContext());
		}
		return graphicsContext;
	}

	/** shows slide, or nothing for null */
	public void setContentView(SlideView slide) {
		this.contentView = slide;
		invalidate();
	}

	public SlideView getContentView() {
		return contentView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		SlideView slide = contentView;
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (slide == null || width <= 0 || height <= 0 || slide.getWidth() <= 0 || slide.getHeight() <= 0) {
			return;
		}
		float fit = Math.min(width / slide.getWidth(), height / slide.getHeight());
		float scale = (float) Math.max(fit, fit * minScale);
		canvas.save();
		// For a 1000×500 content area, a 2000×1000 slide and minScale 2, fit is 0.5 and scale 1.0,
		// so the offsets are -500 and -250 and the slide overflows equally on every side.
		canvas.translate(getPaddingLeft() + (width - slide.getWidth() * scale) / 2f,
				getPaddingTop() + (height - slide.getHeight() * scale) / 2f);
		slide.draw(canvas, scale);
		canvas.restore();
	}
}

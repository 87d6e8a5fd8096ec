package com.lanrobex.office.powerpoint.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanrobex.office.powerpoint.PPTContext;
import com.lanrobex.office.powerpoint.link.Link;

import java.util.HashMap;
import java.util.Map;

/**
 * What drawing a slide needs from its view: the screen density and decoded pictures.
 */
public class GraphicsContext {
	private final float density;
	private final Map<Link, Bitmap> bitmaps = new HashMap<Link, Bitmap>();

	public GraphicsContext(Context context) {
		this.density = context.getResources().getDisplayMetrics().density;
	}

	public float getDensity() {
		return density;
	}

	/** the decoded picture of a link, cached; null when it cannot be decoded */
	public Bitmap getBitmap(PPTContext document, Link link) {
		if (link == null) {
			return null;
		}
		if (!bitmaps.containsKey(link)) {
			byte[] data = document.getPicture(link);
			bitmaps.put(link, data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length));
		}
		return bitmaps.get(link);
	}
}

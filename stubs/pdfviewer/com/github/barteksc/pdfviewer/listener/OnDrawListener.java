/*
 * Stand-in for com.github.barteksc android-pdf-viewer (not served): called after a page is drawn, with the canvas it was drawn on.
 */
package com.github.barteksc.pdfviewer.listener;

import android.graphics.Canvas;

public interface OnDrawListener {
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}

/*
 * Stand-in for com.github.barteksc android-pdf-viewer (not served): called when another page is shown (page counts from 1).
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}

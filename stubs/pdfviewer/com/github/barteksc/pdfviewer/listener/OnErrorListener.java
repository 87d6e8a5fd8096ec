/*
 * Stand-in for com.github.barteksc android-pdf-viewer (not served): called when the file can't be opened as a PDF.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}

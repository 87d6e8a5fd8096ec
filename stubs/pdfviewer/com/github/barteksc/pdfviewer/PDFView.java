/*
 * Stand-in for com.github.barteksc android-pdf-viewer 1.x (not served): the PDFView with the
 * configurator calls and the four listeners PDFReaderActivity uses. load() reads the real file
 * with PDFBox on a background thread (page count, page sizes, each page's text), then on the main
 * thread calls onLoad with the page count and onPageChange for the first page shown, or onError
 * when the file is not a PDF. Pages are drawn plainly (a white sheet with the page's text and its
 * number; PDFBox's renderer needs java.awt), and a fling turns the page. Pages count from 1 in
 * jumpTo, defaultPage and onPageChange, from 0 in getCurrentPage, as in the library's 1.x API.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.text.PDFTextStripper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PDFView extends View {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final GestureDetector gestureDetector;
    private final Paint sheetPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private List<String> pageTexts = new ArrayList<String>();
    private List<float[]> pageSizes = new ArrayList<float[]>();
    private int currentPage = 0;
    private float zoom = 1f;
    private int loadCount = 0;

    private boolean swipeEnabled = true;
    private boolean doubletapEnabled = true;
    private boolean swipeVertical = false;
    private OnDrawListener onDrawListener;
    private OnPageChangeListener onPageChangeListener;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        textPaint.setColor(Color.BLACK);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!swipeEnabled || e1 == null || getPageCount() == 0) {
                    return false;
                }
                float d = swipeVertical ? e2.getY() - e1.getY() : e2.getX() - e1.getX();
                float other = swipeVertical ? e2.getX() - e1.getX() : e2.getY() - e1.getY();
                if (Math.abs(d) < Math.abs(other)) {
                    return false;
                }
                // finger moving left (or up) shows the next page, right (or down) the previous one
                jumpTo(d < 0 ? currentPage + 2 : currentPage); // jumpTo counts from 1
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!doubletapEnabled) {
                    return false;
                }
                zoom = zoom > 1f ? 1f : 2f;
                invalidate();
                return true;
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Number of pages of the loaded document, 0 before loading or after an error. */
    public int getPageCount() {
        return pageTexts.size();
    }

    /** Shown page, counting from 0. */
    public int getCurrentPage() {
        return currentPage;
    }

    /** Shows the given page, counting from 1; out-of-range numbers are clamped. */
    public void jumpTo(int page) {
        if (getPageCount() == 0) {
            return;
        }
        int index = Math.max(0, Math.min(page - 1, getPageCount() - 1));
        boolean changed = index != currentPage;
        currentPage = index;
        invalidate();
        if (changed && onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(currentPage + 1, getPageCount());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only flings and double taps are read here; the library also drags the pages and
        // pinch-zooms them.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A detach here only bumps loadCount, so a load still running is dropped when its result
        // arrives, while pages already loaded stay; the library recycles the document on detach.
        loadCount++;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.LTGRAY);
        if (getPageCount() == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float[] size = pageSizes.get(currentPage);
        float margin = 16;
        float scale = Math.min((getWidth() - 2 * margin) / size[0], (getHeight() - 2 * margin) / size[1]) * zoom;
        float w = size[0] * scale;
        float h = size[1] * scale;
        float left = (getWidth() - w) / 2;
        float top = (getHeight() - h) / 2;
        sheetPaint.setColor(Color.WHITE);
        canvas.drawRect(new RectF(left, top, left + w, top + h), sheetPaint);

        textPaint.setTextSize(Math.max(10, 12 * scale));
        float lineHeight = textPaint.getTextSize() * 1.3f;
        float y = top + lineHeight;
        for (String line : pageTexts.get(currentPage).split("\n")) {
            if (y > top + h - lineHeight) {
                break;
            }
            canvas.drawText(line, left + 8, y, textPaint);
            y += lineHeight;
        }
        String number = (currentPage + 1) + " / " + getPageCount();
        canvas.drawText(number, left + (w - textPaint.measureText(number)) / 2, top + h - 8, textPaint);
        if (onDrawListener != null) {
            onDrawListener.onLayerDrawn(canvas, w, h, currentPage);
        }
    }

    private void load(final Configurator c) {
        final int myLoad = ++loadCount;
        swipeEnabled = c.enableSwipe;
        doubletapEnabled = c.enableDoubletap;
        swipeVertical = c.swipeVertical;
        onDrawListener = c.onDrawListener;
        onPageChangeListener = c.onPageChangeListener;
        pageTexts = new ArrayList<String>();
        pageSizes = new ArrayList<float[]>();
        currentPage = 0;
        zoom = 1f;
        invalidate();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> texts = new ArrayList<String>();
                final List<float[]> sizes = new ArrayList<float[]>();
                Throwable error = null;
                PDDocument document = null;
                try {
                    document = PDDocument.load(c.file, c.password == null ? "" : c.password);
                    PDFTextStripper stripper = new PDFTextStripper();
                    for (int i = 1; i <= document.getNumberOfPages(); i++) {
                        PDPage page = document.getPage(i - 1);
                        PDRectangle box = page.getMediaBox();
                        sizes.add(new float[]{box.getWidth(), box.getHeight()});
                        stripper.setStartPage(i);
                        stripper.setEndPage(i);
                        texts.add(stripper.getText(document).trim());
                    }
                    if (texts.isEmpty()) {
                        error = new java.io.IOException("No pages in " + c.file.getName());
                    }
                } catch (Throwable t) {
                    error = t;
                } finally {
                    if (document != null) {
                        try {
                            document.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
                final Throwable failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (myLoad != loadCount) {
                            return;
                        }
                        if (failure != null) {
                            if (c.onErrorListener != null) {
                                c.onErrorListener.onError(failure);
                            }
                            return;
                        }
                        pageTexts = texts;
                        pageSizes = sizes;
                        currentPage = Math.max(0, Math.min(c.defaultPage - 1, texts.size() - 1));
                        invalidate();
                        if (c.onLoadCompleteListener != null) {
                            c.onLoadCompleteListener.loadComplete(texts.size());
                        }
                        if (onPageChangeListener != null) {
                            onPageChangeListener.onPageChanged(currentPage + 1, texts.size());
                        }
                    }
                });
            }
        }, "PDFView-load").start();
    }

    public class Configurator {
        private final File file;
        private boolean enableSwipe = true;
        private boolean enableDoubletap = true;
        private boolean swipeVertical = false;
        private int defaultPage = 1;
        private String password;
        private OnDrawListener onDrawListener;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageChangeListener onPageChangeListener;
        private OnErrorListener onErrorListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            this.enableDoubletap = enableDoubletap;
            return this;
        }

        public Configurator swipeVertical(boolean swipeVertical) {
            this.swipeVertical = swipeVertical;
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        /** The plain drawing has no minimap. */
        public Configurator showMinimap(boolean showMinimap) {
            return this;
        }

        public Configurator onDraw(OnDrawListener onDrawListener) {
            this.onDrawListener = onDrawListener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            this.onErrorListener = onErrorListener;
            return this;
        }

        /** The plain drawing shows text only, never annotations. */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        /** Pages change without animation in the plain drawing. */
        public Configurator showPageWithAnimation(boolean showPageWithAnimation) {
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}

package com.lanrobex.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.lanrobex.office.powerpoint.DocumentSession;
import com.lanrobex.office.powerpoint.DocumentSessionBuilder;
import com.lanrobex.office.powerpoint.DocumentSessionStatusListener;
import com.lanrobex.office.powerpoint.PPTContext;
import com.lanrobex.office.powerpoint.android.AndroidMessageProvider;
import com.lanrobex.office.powerpoint.android.AndroidSystemColorProvider;
import com.lanrobex.office.powerpoint.android.AndroidTempFileStorageProvider;
import com.lanrobex.office.powerpoint.attr.SolidFill;
import com.lanrobex.office.powerpoint.geometry.PresetShapeGeometry;
import com.lanrobex.office.powerpoint.model.shapes.Picture;
import com.lanrobex.office.powerpoint.model.shapes.Shape;
import com.lanrobex.office.powerpoint.model.shapes.TextShape;
import com.lanrobex.office.powerpoint.view.GraphicsContext;
import com.lanrobex.office.powerpoint.view.SlideShowNavigator;
import com.lanrobex.office.powerpoint.view.SlideView;
import com.lanrobex.office.powerpoint.view.layout.Box;
import com.lanrobex.office.powerpoint.view.layout.Cursor2;
import com.lanrobex.office.powerpoint.view.layout.LayoutTree;
import com.lanrobex.office.powerpoint.view.text.TextBoxRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The .ppt viewer library on the seed deck: session, conversion, drawing and text layout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PptViewerTest {

    /** the outcome of a session, as its listener saw it */
    static class Outcome implements DocumentSessionStatusListener {
        final CountDownLatch done = new CountDownLatch(1);
        final List<String> calls = new ArrayList<String>();
        Exception exception;

        @Override
        public void onSessionStarted() {
            calls.add("started");
        }

        @Override
        public void onDocumentReady() {
            calls.add("ready");
            done.countDown();
        }

        @Override
        public void onDocumentException(Exception ex) {
            calls.add("exception");
            exception = ex;
            done.countDown();
        }

        @Override
        public void onSessionEnded() {
            calls.add("ended");
        }
    }

    private static File seed(String name) throws Exception {
        File file = File.createTempFile("deck", name);
        InputStream in = PptViewerTest.class.getResourceAsStream("/seed/files/" + name);
        assertNotNull("seed file " + name, in);
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        out.close();
        in.close();
        return file;
    }

    private static DocumentSession open(File file, Outcome outcome) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DocumentSession session = new DocumentSessionBuilder(file)
                .setMessageProvider(new AndroidMessageProvider(app))
                .setTempFileManager(new TempFileManager(new AndroidTempFileStorageProvider(app)))
                .setSystemColorProvider(new AndroidSystemColorProvider())
                .setSessionStatusListener(outcome)
                .build();
        session.startSession();
        assertTrue("session finished", outcome.done.await(20, TimeUnit.SECONDS));
        return session;
    }

    private static SlideView firstSlide(PPTContext context) {
        SlideShowNavigator navigator = new SlideShowNavigator(context);
        return navigator.navigateToSlide(new GraphicsContext(RuntimeEnvironment.getApplication()),
                navigator.getFirstSlideNumber());
    }

    @Test
    public void seedDeckOpensWithThreeSlides() throws Exception {
        Outcome outcome = new Outcome();
        DocumentSession session = open(seed("sample.ppt"), outcome);
        SlideShowNavigator navigator = new SlideShowNavigator(session.getPPTContext());
        assertEquals(3, navigator.getSlideCount());
        assertEquals(1, navigator.getFirstSlideNumber());
        session.endSession();
        assertEquals("[started, ready, ended]", outcome.calls.toString());
    }

    @Test
    public void slideOneHoldsTitleTextBoxEllipseAndPicture() throws Exception {
        Outcome outcome = new Outcome();
        DocumentSession session = open(seed("sample.ppt"), outcome);
        SlideView slide = firstSlide(session.getPPTContext());
        List<String> texts = new ArrayList<String>();
        Integer ellipseFill = null;
        boolean picture = false;
        for (Shape shape : slide.getShapes().getChildren()) {
            if (shape instanceof TextShape && ((TextShape) shape).getTextBody().getText().length() > 0) {
                texts.add(((TextShape) shape).getTextBody().getText().toString());
            }
            if (shape.getGeometry() instanceof PresetShapeGeometry
                    && "ellipse".equals(((PresetShapeGeometry) shape.getGeometry()).getPreset().getName())) {
                ellipseFill = ((SolidFill) shape.getFill()).getColor().getArgb();
            }
            if (shape instanceof Picture) {
                picture = session.getPPTContext().getPicture(((Picture) shape).getBlipFill().getLink()) != null;
            }
        }
        assertTrue(texts.toString(), texts.contains("Slide 1 title"));
        assertTrue(texts.toString(), texts.contains("Free text box 1\rsecond paragraph"));
        assertEquals(Integer.valueOf(0xFF3366CC), ellipseFill);
        assertTrue("picture bytes", picture);
        session.endSession();
    }

    @Test
    public void slideDrawsItsEllipseAndPicture() throws Exception {
        Outcome outcome = new Outcome();
        DocumentSession session = open(seed("sample.ppt"), outcome);
        SlideView slide = firstSlide(session.getPPTContext());
        float scale = 720f / slide.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(720, 540, Bitmap.Config.ARGB_8888);
        slide.draw(new Canvas(bitmap), scale);
        // the ellipse lies at 400,180 200×150 pt, the picture at 100,300 120×120 pt (a 720×540 pt slide)
        assertEquals(0xFF3366CC, bitmap.getPixel(500, 255));
        assertEquals(0xFF22AA44, bitmap.getPixel(160, 360));
        assertEquals(0xFFFFFFFF, bitmap.getPixel(700, 520));
        session.endSession();
    }

    @Test
    public void textFileEndsInDocumentException() throws Exception {
        File text = File.createTempFile("notes", ".ppt");
        OutputStream out = new FileOutputStream(text);
        out.write("这不是一个PPT文件 just text".getBytes("UTF-8"));
        out.close();
        Outcome outcome = new Outcome();
        DocumentSession session = open(text, outcome);
        assertNotNull(outcome.exception);
        assertEquals("文件不是PPT格式", outcome.exception.getMessage());
        assertNull(session.getPPTContext());
        session.endSession();
        assertEquals("[started, exception, ended]", outcome.calls.toString());
    }

    @Test
    public void textBoxLaysOutOneBoxPerParagraph() throws Exception {
        Outcome outcome = new Outcome();
        DocumentSession session = open(seed("sample.ppt"), outcome);
        SlideView slide = firstSlide(session.getPPTContext());
        TextShape box = null;
        for (Shape shape : slide.getShapes().getChildren()) {
            if (shape instanceof TextShape && ((TextShape) shape).getTextBody().getText().toString().startsWith("Free")) {
                box = (TextShape) shape;
            }
        }
        assertNotNull(box);
        LayoutTree tree = TextBoxRenderer.layout(box, 300 * 12700f, 1f / 12700f);
        List<Integer> lengths = new ArrayList<Integer>();
        int height = 0;
        Cursor2 cursor = tree.cursorAt(0);
        while (cursor.hasNext()) {
            Box paragraph = (Box) cursor.next();
            lengths.add(paragraph.getLength());
            height += paragraph.getHeight();
        }
        assertEquals("[16, 17]", lengths.toString());
        assertEquals(33, tree.getLength());
        assertEquals(height, tree.getHeight());
        assertTrue(tree.getWidth() > 0);
        // the box holding character 20 is the second paragraph
        assertEquals(17, ((Box) tree.cursorAt(20).next()).getLength());
        session.endSession();
    }
}

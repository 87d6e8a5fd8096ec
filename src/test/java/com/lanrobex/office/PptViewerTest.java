/*
 * Drives the .ppt viewer library directly under Robolectric with native graphics. Each deck is
 * opened through a DocumentSession wired with Android providers, and the test waits on a listener
 * latch before navigating to the first slide. The seed deck checks slide count, shapes, pixel
 * colours and paragraph layout, and a text file checks the exception path. Other decks are built
 * with Apache POI, saved, reparsed at record level so records can be added or replaced, and
 * written to a temp file before opening. The last test uses LayoutTree alone with fixed-size leaf
 * boxes.
 */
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
import com.lanrobex.office.powerpoint.attr.EnumValue;
import com.lanrobex.office.powerpoint.attr.LineProperties;
import com.lanrobex.office.powerpoint.attr.LinearGradientFill;
import com.lanrobex.office.powerpoint.attr.PathGradientFill;
import com.lanrobex.office.powerpoint.attr.RelativeRect;
import com.lanrobex.office.powerpoint.attr.SolidFill;
import com.lanrobex.office.powerpoint.attributes.DimensionValue;
import com.lanrobex.office.powerpoint.attributes.ParagraphAttributes;
import com.lanrobex.office.powerpoint.geometry.PresetShapeGeometry;
import com.lanrobex.office.powerpoint.model.shapes.Picture;
import com.lanrobex.office.powerpoint.model.shapes.Shape;
import com.lanrobex.office.powerpoint.model.shapes.TextShape;
import com.lanrobex.office.powerpoint.view.GraphicsContext;
import com.lanrobex.office.powerpoint.view.SlideShowNavigator;
import com.lanrobex.office.powerpoint.view.SlideView;
import com.lanrobex.office.powerpoint.view.layout.Box;
import com.lanrobex.office.powerpoint.view.layout.Cursor;
import com.lanrobex.office.powerpoint.view.layout.LayoutTree;
import com.lanrobex.office.powerpoint.view.text.TextBoxRenderer;

import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.poi.ddf.EscherPropertyTypes;
import org.apache.poi.hslf.record.Document;
import org.apache.poi.hslf.record.EscherTextboxWrapper;
import org.apache.poi.hslf.record.Record;
import org.apache.poi.hslf.record.Slide;
import org.apache.poi.hslf.record.SlideListWithText;
import org.apache.poi.hslf.record.TextCharsAtom;
import org.apache.poi.hslf.record.TextHeaderAtom;
import org.apache.poi.hslf.usermodel.HSLFAutoShape;
import org.apache.poi.hslf.usermodel.HSLFLine;
import org.apache.poi.hslf.usermodel.HSLFPictureShape;
import org.apache.poi.hslf.usermodel.HSLFSlide;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hslf.usermodel.HSLFSlideShowImpl;
import org.apache.poi.hslf.usermodel.HSLFTextBox;
import org.apache.poi.sl.usermodel.PictureData;
import org.apache.poi.sl.usermodel.ShapeType;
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
        /**
         * A count of one, released by either onDocumentReady or onDocumentException. This lets
         * open return on success or failure, and neither start nor end affects it.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Callback names in arrival order. Tests compare the list's string form, such as
         * "[started, ready, ended]".
         */
        final List<String> calls = new ArrayList<String>();
        /**
         * Set only by onDocumentException and left null when the document is ready.
         */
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

    /**
     * The temp name keeps the seed name as its suffix, so the extension survives. The assertion
     * turns a missing resource into a failure naming the file. Copying stops when read returns 0
     * or -1.
     */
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

    /**
     * Reads the whole stream into memory and closes it. Used for picture bytes that POI takes as
     * an array.
     */
    private static byte[] bytes(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** saves a deck built with POI and opens it again at record level, for edits POI's model would undo */
    private static HSLFSlideShowImpl records(HSLFSlideShow show) throws Exception {
        // Round-trips through a byte array, so the returned record tree is what POI actually
        // writes, ready for direct record edits.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        show.write(out);
        return new HSLFSlideShowImpl(new ByteArrayInputStream(out.toByteArray()));
    }

    private static File save(HSLFSlideShowImpl deck) throws Exception {
        File file = File.createTempFile("built", ".ppt");
        OutputStream out = new FileOutputStream(file);
        deck.write(out);
        out.close();
        return file;
    }

    /** an atom of the given type holding the given little-endian ints (size 4) and shorts (size 2) */
    private static Record atom(int type, int[] values, int[] sizes) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < values.length; i++) {
            if (sizes[i] == 4) {
                Record.writeLittleEndian(values[i], body);
            } else {
                Record.writeLittleEndian((short) values[i], body);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Record.writeLittleEndian((short) 0, out);
        Record.writeLittleEndian((short) type, out);
        Record.writeLittleEndian(body.size(), out);
        body.writeTo(out);
        return Record.buildRecordAtOffset(out.toByteArray(), 0);
    }

    private static DocumentSession open(File file, Outcome outcome) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DocumentSession session = new DocumentSessionBuilder(file)
                .setMessageProvider(new AndroidMessageProvider(app))
                .setTempFileManager(new TempFileManager(new AndroidTempFileStorageProvider(app)))
                .setSystemColorProvider(new AndroidSystemColorProvider())
                .setSessionStatusListener(outcome)
                .build();
        // The session reports through the listener, so the test waits up to 20 s and fails with
        // "session finished" if neither outcome arrives. The session is returned even after an
        // exception so callers can inspect it and end it.
        session.startSession();
        assertTrue("session finished", outcome.done.await(20, TimeUnit.SECONDS));
        return session;
    }

    private static SlideView firstSlide(PPTContext context) {
        // Uses the navigator's first slide number rather than a fixed one. The seed deck reports
        // 1.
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
        // Ending the session adds "ended" after "ready", which completes the expected order.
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
        // Walks the slide's top-level shapes. It collects non-empty text, reads the solid fill of
        // the shape whose preset is named "ellipse", and marks the picture found when the context
        // resolves its blip link to data.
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
        // Paragraphs within one text body are separated by '\r'.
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
        // The bitmap is 720 px wide, so the scale maps slide width to it. For a 720 pt slide the
        // scale is 1 and points equal pixels.
        float scale = 720f / slide.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(720, 540, Bitmap.Config.ARGB_8888);
        slide.draw(new Canvas(bitmap), scale);
        // the ellipse lies at 400,180 200×150 pt, the picture at 100,300 120×120 pt (a 720×540 pt slide)
        assertEquals(0xFF3366CC, bitmap.getPixel(500, 255));
        // Pixel (500,255) is the ellipse centre: 400+200/2 and 180+150/2. Pixel (160,360) is the
        // picture centre: 100+120/2 and 300+120/2. Pixel (700,520) lies outside both and must be
        // white background.
        assertEquals(0xFF22AA44, bitmap.getPixel(160, 360));
        assertEquals(0xFFFFFFFF, bitmap.getPixel(700, 520));
        session.endSession();
    }

    @Test
    public void textFileEndsInDocumentException() throws Exception {
        // Plain UTF-8 text under a .ppt name is opened to reach the exception path.
        File text = File.createTempFile("notes", ".ppt");
        OutputStream out = new FileOutputStream(text);
        out.write("这不是一个PPT文件 just text".getBytes("UTF-8"));
        out.close();
        Outcome outcome = new Outcome();
        DocumentSession session = open(text, outcome);
        assertNotNull(outcome.exception);
        assertEquals("文件不是PPT格式", outcome.exception.getMessage());
        // After an exception there is no context, yet endSession still reports "ended" after
        // "exception".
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
            // Picks the text box whose text starts with "Free", the two-paragraph one from the
            // seed deck.
            if (shape instanceof TextShape && ((TextShape) shape).getTextBody().getText().toString().startsWith("Free")) {
                box = (TextShape) shape;
            }
        }
        assertNotNull(box);
        // The width is 300 pt written as 12700 units per point, with a scale of 1/12700.
        LayoutTree tree = TextBoxRenderer.layout(box, 300 * 12700f, 1f / 12700f);
        List<Integer> lengths = new ArrayList<Integer>();
        int height = 0;
        // A cursor at 0 steps over the top-level boxes, one per paragraph. "Free text box 1" is 15
        // characters plus its separator, giving 16. "second paragraph" is 16 characters and its
        // box reports 17. The total is 33.
        Cursor cursor = tree.cursorAt(0);
        while (cursor.hasNext()) {
            Box paragraph = (Box) cursor.next();
            lengths.add(paragraph.getLength());
            height += paragraph.getHeight();
        }
        assertEquals("[16, 17]", lengths.toString());
        assertEquals(33, tree.getLength());
        // Tree height equals the sum of the paragraph heights, so paragraphs stack with nothing
        // between them.
        assertEquals(height, tree.getHeight());
        assertTrue(tree.getWidth() > 0);
        // the box holding character 20 is the second paragraph
        assertEquals(17, ((Box) tree.cursorAt(20).next()).getLength());
        session.endSession();
    }

    @Test
    public void fillLineAndCropSettingsOfTheFileReachTheShapes() throws Exception {
        HSLFSlideShow show = new HSLFSlideShow();
        HSLFSlide slide = show.createSlide();
        // Both rectangles get fill colour 0x0000FF and back colour 0x00FF00. Each gradient is
        // therefore expected to come out with two colours.
        for (int fillType : new int[] {7, 5}) { // a linear and a path gradient, focus 0
            HSLFAutoShape shape = new HSLFAutoShape(ShapeType.RECT);
            shape.setAnchor(new Rectangle(20, 20, 100, 100));
            shape.setEscherProperty(EscherPropertyTypes.FILL__FILLTYPE, fillType);
            shape.setEscherProperty(EscherPropertyTypes.FILL__FILLCOLOR, 0x0000FF);
            shape.setEscherProperty(EscherPropertyTypes.FILL__FILLBACKCOLOR, 0x00FF00);
            shape.setEscherProperty(EscherPropertyTypes.FILL__FOCUS, 0);
            slide.addShape(shape);
        }
        HSLFLine line = new HSLFLine();
        line.setAnchor(new Rectangle(20, 200, 300, 0));
        // A 12700-unit line width with the four arrowhead width and length settings set to 0, 2, 2
        // and 0. They are read back by attribute key and compared as enum names.
        line.setEscherProperty(EscherPropertyTypes.LINESTYLE__LINEWIDTH, 12700);
        line.setEscherProperty(EscherPropertyTypes.LINESTYLE__LINESTARTARROWWIDTH, 0);
        line.setEscherProperty(EscherPropertyTypes.LINESTYLE__LINESTARTARROWLENGTH, 2);
        line.setEscherProperty(EscherPropertyTypes.LINESTYLE__LINEENDARROWWIDTH, 2);
        line.setEscherProperty(EscherPropertyTypes.LINESTYLE__LINEENDARROWLENGTH, 0);
        slide.addShape(line);
        HSLFPictureShape picture = new HSLFPictureShape(
                show.addPicture(bytes(PptViewerTest.class.getResourceAsStream("/seed/files/sample.jpg")),
                        PictureData.PictureType.JPEG));
        picture.setAnchor(new Rectangle(300, 300, 120, 120));
        // Crop values are fractions of 0x10000. 0x4000 is 0.25 and reaches the shape as 25000, and
        // 0x8000 is 0.5 and reaches it as 50000, with top and right left at 0.
        picture.setEscherProperty(EscherPropertyTypes.BLIP__CROPFROMLEFT, 0x4000); // a quarter
        picture.setEscherProperty(EscherPropertyTypes.BLIP__CROPFROMBOTTOM, 0x8000); // a half
        slide.addShape(picture);

        Outcome outcome = new Outcome();
        // Shapes come back in the order added: the linear gradient, the path gradient, the line at
        // index 2, and the picture at index 3.
        DocumentSession session = open(save(records(show)), outcome);
        List<Shape> shapes = firstSlide(session.getPPTContext()).getShapes().getChildren();
        LineProperties ends = shapes.get(2).getLineProperties();
        RelativeRect crop = ((Picture) shapes.get(3)).getBlipFill().getSource();
        // The values are joined into one string so a failure shows every value at once.
        assertEquals("2 2 Narrow Long Wide Short 25000 0 0 50000",
                ((LinearGradientFill) shapes.get(0).getFill()).getColors().length + " "
                + ((PathGradientFill) shapes.get(1).getFill()).getColors().length + " "
                + ((EnumValue) ends.get(1807)).getValue() + " " + ((EnumValue) ends.get(1806)).getValue() + " "
                + ((EnumValue) ends.get(1810)).getValue() + " " + ((EnumValue) ends.get(1809)).getValue() + " "
                + crop.getLeft() + " " + crop.getTop() + " " + crop.getRight() + " " + crop.getBottom());
        session.endSession();
    }

    @Test
    public void textWithoutStyleAtomTakesTheMasterLevelOfEachParagraph() throws Exception {
        String text = "one\rtwo\rthree\rfour\rfive\rsix";
        HSLFSlideShow show = new HSLFSlideShow();
        HSLFSlide slide = show.createSlide();
        // Two identical boxes, placed 200 apart vertically, carry the same six-paragraph text.
        for (int i = 0; i < 2; i++) {
            HSLFTextBox box = new HSLFTextBox();
            box.setText(text);
            box.setAnchor(new Rectangle(50, 50 + 200 * i, 400, 150));
            slide.addShape(box);
        }
        HSLFSlideShowImpl deck = records(show);
        // six paragraphs at indent levels 0, 1, 0, 1, 0, 1
        String[] paragraphs = text.split("\r");
        // Pairs of a character count as an int and a level as a short, one pair per paragraph.
        // "one" gives count 4, counting its separator, at level 0. "two" gives 4 at level 1. The
        // last paragraph "six" also gets +1, so the counts total 28.
        int[] indents = new int[12];
        int[] sizes = new int[12];
        for (int i = 0; i < 6; i++) {
            indents[2 * i] = paragraphs[i].length() + 1;
            indents[2 * i + 1] = i % 2;
            sizes[2 * i] = 4;
            sizes[2 * i + 1] = 2;
        }
        for (Record record : deck.getRecords()) {
            if (record instanceof Slide) {
                EscherTextboxWrapper[] boxes = ((Slide) record).getPPDrawing().getTextboxWrappers();
                // the first box holds its text without a style atom; the second refers to the slide's text list
                boxes[0].removeChild(boxes[0].getStyleTextPropAtom());
                // The first box loses its style atom and gets the built indent atom in its place.
                boxes[0].appendChildRecord(atom(0x0FA2, indents, sizes));
                // The second box's children are replaced wholesale by a reference atom holding int
                // 0 and the same indent atom.
                boxes[1].setChildRecord(new Record[] {atom(0x0F9E, new int[] {0}, new int[] {4}),
                        atom(0x0FA2, indents, sizes)});
            } else if (record instanceof Document) {
                SlideListWithText list = ((Document) record).getSlideSlideListWithText();
                TextHeaderAtom header = new TextHeaderAtom();
                header.setTextType(4); // other text, for which the master has no style
                TextCharsAtom chars = new TextCharsAtom();
                chars.setText(text);
                // The header and text are inserted right after the first slide's persist atom, so
                // they follow that slide's entry in the list.
                list.addChildAfter(header, list.getSlideAtomsSets()[0].getSlidePersistAtom());
                list.addChildAfter(chars, header);
            }
        }

        Outcome outcome = new Outcome();
        DocumentSession session = open(save(deck), outcome);
        List<String> margins = new ArrayList<String>();
        for (Shape shape : firstSlide(session.getPPTContext()).getShapes().getChildren()) {
            TextShape box = (TextShape) shape;
            assertEquals(text, box.getTextBody().getText().toString());
            // Visits each paragraph start. That is 0 first, then one past each '\r': the first
            // '\r' at index 3 gives key 4, and the next at 7 gives 8. The loop ends when indexOf
            // returns -1, after six paragraphs per box.
            for (int start = 0; start >= 0; start = text.indexOf('\r', start + 1)) {
                ParagraphAttributes attributes = (ParagraphAttributes) box.getTextBody().getParagraphRanges()
                        .get(start == 0 ? 0 : start + 1);
                margins.add(String.valueOf(((DimensionValue) attributes.get(201)).getValue()));
            }
        }
        // The two boxes give twelve margins. The first two must differ for the level check to mean
        // anything, and every even entry must then match level 0 and every odd entry level 1.
        String level0 = margins.get(0);
        String level1 = margins.get(1);
        assertTrue(margins.toString(), !level0.equals(level1));
        List<String> expected = new ArrayList<String>();
        for (int i = 0; i < 12; i++) {
            expected.add(i % 2 == 0 ? level0 : level1);
        }
        assertEquals(expected, margins);
        session.endSession();
    }

    /** a leaf box of one character, 2 high and 3 wide */
    static class Leaf extends Box {
        /**
         * A fixed length of 1 makes tree length equal the box count. Heights of 2 make totals easy
         * to check.
         */
        @Override
        public int getLength() {
            return 1;
        }

        @Override
        public int getHeight() {
            return 2;
        }

        @Override
        public int getWidth() {
            return 3;
        }
    }

    @Test
    public void aBoxAddedToAFullChunkCanBeRemovedAgain() {
        // Adding advances the cursor past each new box, so after 102 adds previous() steps back
        // onto the last one and remove() takes out the box that went into its own chunk.
        LayoutTree tree = new LayoutTree();
        Cursor cursor = tree.cursorAt(0);
        // the chunk splits on the 102nd box, which goes into a chunk of its own
        for (int i = 0; i < 102; i++) {
            cursor.add(new Leaf());
        }
        cursor.previous();
        cursor.remove();
        // 101 boxes remain: length 101×1 and height 101×2 = 202, so leaves stack vertically. A
        // full iteration also counts exactly 101 boxes.
        assertEquals(101, tree.getLength());
        assertEquals(202, tree.getHeight());
        int boxes = 0;
        for (Cursor all = tree.cursorAt(0); all.hasNext(); all.next()) {
            boxes++;
        }
        assertEquals(101, boxes);
    }
}

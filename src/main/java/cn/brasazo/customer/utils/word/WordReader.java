/*
 * Converts an Office document to HTML synchronously. Magic bytes and the file extension together
 * choose the route. Legacy binary files go through POI's DOM converters and are serialised by
 * writeDom. .docx and .xlsx files are walked by hand into an HTML string that writeHtml wraps. The
 * constructor sets fileName, htmlFile and picturesDir before convert runs, and every writer and
 * savePictureFile depends on them. Any Throwable is caught in the constructor and turned into an
 * error page.
 */
package cn.brasazo.customer.utils.word;

import android.os.Environment;

import com.tencent.bugly.crashreport.CrashReport;

import org.apache.poi.hssf.converter.ExcelToHtmlConverter;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.converter.PicturesManager;
import org.apache.poi.hwpf.converter.WordToHtmlConverter;
import org.apache.poi.hwpf.usermodel.PictureType;
import org.apache.poi.poifs.filesystem.FileMagic;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFPicture;
import org.apache.poi.xwpf.usermodel.XWPFPictureData;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * 把 Word / Excel 文件（.doc .docx .xls .xlsx）转换成一个独立的 HTML 文件，放在
 * WordFileConfig 的目录（存储卡下的 .zhongyi/.library）里，图片写在旁边的 “_files” 目录中。
 * 转换在构造方法里同步完成；returnPath 是给 WebView 加载的 file:// 地址。
 * 文件打不开时 returnPath 指向一个错误页，不抛出异常。
 */
public class WordReader {

    public String returnPath;

    /**
     * Original file name, used as the page title.
     */
    private String fileName;
    private File htmlFile;
    private File picturesDir;

    public WordReader(String filePath) {
        File source = new File(filePath);
        String name = source.getName();
        fileName = name;
        File dir = new File(Environment.getExternalStorageDirectory(), WordFileConfig.BASE_WORD_FILE);
        // Dots become underscores, so "notes.v2.docx" gives notes_v2_docx.html and a
        // notes_v2_docx_files folder. a.doc and a.docx therefore get different outputs.
        String base = name.replace('.', '_');
        htmlFile = new File(dir, base + ".html");
        picturesDir = new File(dir, base + "_files");
        try {
            // mkdirs returns false on failure. Throwing here sends control to the error page
            // before any write is attempted.
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("无法创建目录 " + dir);
            }
            // Lower-casing lets "REPORT.XLSX" count as Excel in convert.
            convert(source, name.toLowerCase());
            returnPath = "file://" + htmlFile.getAbsolutePath();
        } catch (Throwable e) {
            CrashReport.postCatchedException(e);
            returnPath = errorPage(dir, base, name);
        }
    }

    /**
     * The magic bytes decide binary OLE2 versus zip-based OOXML, and the extension decides Excel
     * versus Word. An OLE2 file not named .xls or .xlsx is therefore parsed as Word. A file with
     * neither signature is rejected, even when it is named .doc.
     */
    private void convert(File source, String lowerName) throws Exception {
        boolean excel = lowerName.endsWith(".xls") || lowerName.endsWith(".xlsx");
        // The wrapped stream supports mark/reset, so valueOf can peek at the header and the parser
        // still reads the stream from its start.
        InputStream in = FileMagic.prepareToCheckMagic(new BufferedInputStream(new FileInputStream(source)));
        try {
            FileMagic magic = FileMagic.valueOf(in);
            if (magic == FileMagic.OLE2 && excel) {
                HSSFWorkbook workbook = new HSSFWorkbook(in);
                ExcelToHtmlConverter converter = new ExcelToHtmlConverter(
                        DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
                // Column letters and row numbers are left out of the generated tables.
                converter.setOutputColumnHeaders(false);
                converter.setOutputRowNumbers(false);
                converter.processWorkbook(workbook);
                writeDom(converter.getDocument());
            } else if (magic == FileMagic.OLE2) {
                HWPFDocument document = new HWPFDocument(in);
                WordToHtmlConverter converter = new WordToHtmlConverter(
                        DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
                // Each embedded picture is saved by savePictureFile, and the relative path it
                // returns becomes the img src.
                converter.setPicturesManager(new PicturesManager() {
                    @Override
                    public String savePicture(byte[] content, PictureType pictureType, String suggestedName,
                                              float widthInches, float heightInches) {
                        return savePictureFile(content, suggestedName);
                    }
                });
                converter.processDocument(document);
                writeDom(converter.getDocument());
            } else if (magic == FileMagic.OOXML && excel) {
                writeXlsx(new XSSFWorkbook(in));
            } else if (magic == FileMagic.OOXML) {
                writeDocx(new XWPFDocument(in));
            } else {
                throw new IOException("不是 Word 或 Excel 文件: " + source.getName());
            }
        } finally {
            // Closing here covers every branch, including the unsupported-format exception.
            in.close();
        }
    }

    /**
     * Serialises a converter's DOM into htmlFile using the html output method, UTF-8 and
     * indentation.
     */
    private void writeDom(org.w3c.dom.Document document) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(OutputKeys.METHOD, "html");
        FileOutputStream out = new FileOutputStream(htmlFile);
        try {
            transformer.transform(new DOMSource(document), new StreamResult(out));
        } finally {
            out.close();
        }
    }

    /** 图片写到 _files 目录，返回相对 HTML 文件的地址 */
    private String savePictureFile(byte[] content, String suggestedName) {
        // Failures are only reported, and the relative path is returned regardless. image1.png
        // from report.doc gives "report_doc_files/image1.png", which resolves beside
        // report_doc.html. An existing file with the same name is overwritten.
        try {
            if (!picturesDir.exists()) {
                picturesDir.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(new File(picturesDir, suggestedName));
            try {
                out.write(content);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            CrashReport.postCatchedException(e);
        }
        return picturesDir.getName() + "/" + suggestedName;
    }

    /**
     * Pictures are saved while the body is walked, so the document is closed only after the whole
     * HTML string is built.
     */
    private void writeDocx(XWPFDocument document) throws IOException {
        StringBuilder html = new StringBuilder();
        for (IBodyElement element : document.getBodyElements()) {
            appendElement(html, element);
        }
        document.close();
        writeHtml(html.toString());
    }

    /**
     * Only paragraphs and tables produce output; other body element types add nothing. Table cells
     * recurse through this method, so nested tables and cell paragraphs follow the same rules.
     */
    private void appendElement(StringBuilder html, IBodyElement element) {
        if (element instanceof XWPFParagraph) {
            XWPFParagraph paragraph = (XWPFParagraph) element;
            String style = paragraph.getStyle();
            // The whole style ID must match, case-insensitively. "Heading2" or "heading 2" gives
            // h2 from its last character, while "Heading10" or "Title" falls back to p.
            String tag = style != null && style.matches("(?i)heading\\s*[1-6]")
                    ? "h" + style.charAt(style.length() - 1) : "p";
            html.append('<').append(tag).append('>');
            for (XWPFRun run : paragraph.getRuns()) {
                // Text is escaped before tags are added, so only the generated b and i tags act as
                // markup.
                String text = escape(run.text());
                if (run.isBold()) {
                    text = "<b>" + text + "</b>";
                }
                if (run.isItalic()) {
                    // Italic wraps after bold, so a bold italic run becomes <i><b>text</b></i>.
                    text = "<i>" + text + "</i>";
                }
                html.append(text);
                // A run's pictures follow its text in the same paragraph. A picture with no data
                // part is skipped.
                for (XWPFPicture picture : run.getEmbeddedPictures()) {
                    XWPFPictureData data = picture.getPictureData();
                    if (data != null) {
                        html.append("<img src=\"").append(savePictureFile(data.getData(), data.getFileName()))
                                .append("\" style=\"max-width:100%\"/>");
                    }
                }
            }
            html.append("</").append(tag).append(">\n");
        } else if (element instanceof XWPFTable) {
            html.append("<table border=\"1\" cellspacing=\"0\" cellpadding=\"4\">\n");
            for (XWPFTableRow row : ((XWPFTable) element).getRows()) {
                html.append("<tr>");
                for (XWPFTableCell cell : row.getTableCells()) {
                    html.append("<td>");
                    for (IBodyElement inner : cell.getBodyElements()) {
                        appendElement(html, inner);
                    }
                    html.append("</td>");
                }
                html.append("</tr>\n");
            }
            html.append("</table>\n");
        }
    }

    private void writeXlsx(XSSFWorkbook workbook) throws IOException {
        StringBuilder html = new StringBuilder();
        DataFormatter formatter = new DataFormatter();
        // The evaluator gives formula cells their computed values, and DataFormatter applies each
        // cell's display format before escaping.
        FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
        for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
            Sheet sheet = workbook.getSheetAt(i);
            html.append("<h2>").append(escape(sheet.getSheetName())).append("</h2>\n");
            html.append("<table border=\"1\" cellspacing=\"0\" cellpadding=\"4\">\n");
            // Iterating a sheet visits only rows that exist, so blank rows between data produce no
            // <tr>.
            for (Row row : sheet) {
                html.append("<tr>");
                // getLastCellNum is one past the last cell index, or -1 for a row with no cells,
                // which skips the loop. A row with cells in A and C gives three td, and the middle
                // one is empty because getCell returns null.
                for (int c = 0; c < row.getLastCellNum(); c++) {
                    Cell cell = row.getCell(c);
                    html.append("<td>")
                            .append(cell == null ? "" : escape(formatter.formatCellValue(cell, evaluator)))
                            .append("</td>");
                }
                html.append("</tr>\n");
            }
            html.append("</table>\n");
        }
        workbook.close();
        writeHtml(html.toString());
    }

    private void writeHtml(String body) throws IOException {
        writeHtml(htmlFile, fileName, body);
    }

    /**
     * Wraps a prebuilt body in a full UTF-8 page with a device-width viewport. Only the title is
     * escaped here, because the body pieces were escaped as they were built.
     */
    private static void writeHtml(File file, String title, String body) throws IOException {
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            writer.write("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"/>"
                    + "<meta name=\"viewport\" content=\"width=device-width\"/><title>" + escape(title)
                    + "</title></head>\n<body>\n" + body + "</body></html>\n");
        } finally {
            writer.close();
        }
    }

    /** 转换失败时的错误页 */
    private static String errorPage(File dir, String base, String name) {
        // Written beside the intended output as <base>_error.html with the escaped file name. If
        // even that write fails, the caller gets about:blank.
        try {
            // The directory may be missing when the constructor's mkdirs failed, so creation is
            // tried again.
            dir.mkdirs();
            File page = new File(dir, base + "_error.html");
            writeHtml(page, name, "<p>文档无法打开：" + escape(name) + "</p>\n");
            return "file://" + page.getAbsolutePath();
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
            return "about:blank";
        }
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        // & is replaced first so the entities added afterwards are not escaped twice. "a<b" gives
        // "a&lt;b", and "&lt;" gives "&amp;lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

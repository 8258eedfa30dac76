// Stand-in for the conversion server: multipart upload per path, /pollings, the OCR service; the work is done with PDFBox, POI, ImageIO, tesseract, ffmpeg.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdfwriter.ContentStreamWriter;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.documentinterchange.markedcontent.PDPropertyList;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.util.Matrix;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.ooxml.POIXMLDocumentPart;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.sl.extractor.SlideShowExtractor;
import org.apache.poi.sl.usermodel.PictureData;
import org.apache.poi.sl.usermodel.Slide;
import org.apache.poi.sl.usermodel.SlideShow;
import org.apache.poi.sl.usermodel.SlideShowFactory;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.BreakType;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFPicture;
import org.apache.poi.xwpf.usermodel.XWPFPictureData;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.drawingml.x2006.main.CTBlip;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

public final class Conversions {
    interface Work {
        Map<String, byte[]> run(Job j) throws Exception;
    }

    interface Handler {
        Object handle(Multipart m) throws Exception;
    }

    private interface Stamp {
        void draw(PDPageContentStream cs, PDRectangle box) throws IOException;
    }

    /** One upload job: the parts that arrived under one file_key, in order. */
    static final class Job {
        final String key, type;
        final int n;
        final List<Multipart> parts = new ArrayList<>();
        volatile String state = "1";
        volatile byte[] result;
        boolean started;

        Job(String key, String type, int n) {
            this.key = key;
            this.type = type;
            this.n = n;
        }

        String f(String field) {
            return parts.get(0).get(field);
        }

        byte[] in() {
            return parts.get(0).file("file");
        }

        String name() {
            return parts.get(0).fileName("file");
        }

        String base() {
            String s = name();
            return s.contains(".") ? s.substring(0, s.lastIndexOf('.')) : s;
        }

        String ext() {
            return Conversions.ext(name());
        }

        /** The output name: output_filename where the app sends one, else the source's base name. */
        String named(String ext) {
            return (f("output_filename").isEmpty() ? base() : f("output_filename")) + "." + ext;
        }
    }

    private static final Gson GSON = new Gson();
    private static final Map<String, Job> JOBS = new ConcurrentHashMap<>();
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "conversions");
        t.setDaemon(true);
        return t;
    });
    private static final List<String> WORD = List.of("doc", "docx", "wps", "wpt", "dot", "dotx", "docm");
    private static final List<String> SLIDES = List.of("ppt", "pptx", "pps", "ppsx", "dps", "pot", "potx");
    private static final List<String> SHEETS = List.of("xls", "xlsx", "et", "xlsm", "xlt", "xltx");
    private static final List<String> UNREADABLE = List.of("heic", "heif", "raw", "raf", "dng", "cr2", "cr3", "nef",
            "arw", "orf", "rw2", "wmf", "emf", "ofd", "xps", "oxps", "mobi", "azw", "azw3", "prc", "dwg", "dxf", "dwf");
    private static String tesseractLangs;

    private Conversions() {
    }

    // ---- routes ----

    static void route(HttpServer server, String path, Handler handler) {
        server.createContext(path, ex -> {
            Object r;
            try {
                r = handler.handle(Multipart.read(ex));
            } catch (Exception e) {
                e.printStackTrace();
                r = Map.of("success", false, "s", 0, "msg", String.valueOf(e));
            }
            byte[] body = r == null ? new byte[0] : r instanceof byte[] ? (byte[]) r : GSON.toJson(r).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", r instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
            ex.sendResponseHeaders(r == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /** An upload path: each request is stored under its file_key; the job runs once its n parts are in. */
    static void job(HttpServer server, String path, Work work) {
        String type = path.substring(path.lastIndexOf('/') + 1);
        route(server, path, m -> {
            String key = m.get("file_key");
            if (key.isEmpty() || m.file("file") == null) {
                return Map.of("success", false, "file_key", key, "handle_type", type);
            }
            Job j = JOBS.compute(key, (k, old) -> old == null || old.started ? new Job(k, type, (int) num(m.get("n"), 1)) : old);
            boolean full;
            synchronized (j) {
                j.parts.add(m);
                full = !j.started && j.parts.size() >= j.n;
                j.started |= full;
            }
            if (full) {
                WORKER.execute(() -> run(j, work));
            }
            return Map.of("success", true, "file_key", key, "handle_type", type);
        });
    }

    static Object pollings(Multipart m) {
        Job j = JOBS.get(m.get("file_key"));
        return Map.of("success", true, "data", List.of(Map.of("state", j == null ? "2" : j.state)));
    }

    /** OCR service: the file part is "File", the job id is the request's ReqeustId. */
    static Object ocrUpload(Multipart m) {
        if (m.file("File") == null) {
            return Map.of("s", 0, "msg", "no file");
        }
        m.files.put("file", m.files.get("File"));
        String id = m.get("ReqeustId").isEmpty() ? UUID.randomUUID().toString() : m.get("ReqeustId");
        Job j = new Job(id, "wpsocr", 1);
        j.parts.add(m);
        j.started = true;
        JOBS.put(id, j);
        WORKER.execute(() -> run(j, Conversions::ocr));
        return Map.of("s", 1, "msg", id);
    }

    static Object ocrQuery(Multipart m) {
        Job j = JOBS.get(m.get("fileId"));
        String state = j == null ? "2" : j.state;
        return Map.of("s", "3".equals(state) ? 1 : "2".equals(state) ? 0 : 2, "msg", m.get("fileId"));
    }

    static Object ocrDownload(Multipart m) {
        Job j = JOBS.get(m.get("fileId"));
        return j == null ? null : j.result;
    }

    private static void run(Job j, Work work) {
        try {
            Map<String, byte[]> out = work.run(j);
            Map.Entry<String, byte[]> first = out.entrySet().iterator().next();
            j.result = out.size() == 1 ? first.getValue() : zip(out);
            StubServer.putResult(j.key, (out.size() == 1 ? first.getKey() : j.base() + ".zip").replaceAll("[\\\\/?#%]", "_"), j.result);
            j.state = "3";
        } catch (Exception | LinkageError e) {
            System.out.println("[stub-server] " + j.type + " failed for " + j.name() + ": " + e);
            j.state = "2";
        }
    }

    // ---- PDF ----

    static Map<String, byte[]> pdfMerge(Job j) throws Exception {
        List<PDDocument> open = new ArrayList<>();
        try (PDDocument out = new PDDocument()) {
            for (Multipart p : j.parts) {
                open.add(pdf(p));
                new PDFMergerUtility().appendDocument(out, open.get(open.size() - 1));
            }
            return one(j.named("pdf"), save(out));
        } finally {
            for (PDDocument d : open) {
                d.close();
            }
        }
    }

    static Map<String, byte[]> pdfCompress(Job j) throws Exception {
        try (PDDocument d = pdf(j.parts.get(0))) {
            Map<COSBase, PDXObject> done = new HashMap<>();
            for (PDPage page : d.getPages()) {
                shrink(d, page.getResources(), quality(j.f("quality")), done);
            }
            return one(j.named("pdf"), save(d));
        }
    }

    static Map<String, byte[]> pdfSplit(Job j) throws Exception {
        Map<String, byte[]> out = new LinkedHashMap<>();
        try (PDDocument d = pdf(j.parts.get(0))) {
            for (int[] r : ranges(j.f("page_type"), j.f("page_value"), d.getNumberOfPages())) {
                try (PDDocument part = new PDDocument()) {
                    for (int i = r[0]; i <= r[1]; i++) {
                        part.importPage(d.getPage(i - 1));
                    }
                    out.put(j.base() + "_" + r[0] + (r[1] > r[0] ? "-" + r[1] : "") + ".pdf", save(part));
                }
            }
        }
        return out;
    }

    static Map<String, byte[]> pdfCrack(Job j) throws Exception {
        try (PDDocument d = pdf(j.parts.get(0))) {
            return one(j.named("pdf"), save(d));
        }
    }

    static Map<String, byte[]> pdfRotate(Job j) throws Exception {
        try (PDDocument d = pdf(j.parts.get(0))) {
            for (int i : pages(j, d.getNumberOfPages())) {
                PDPage p = d.getPage(i - 1);
                p.setRotation((p.getRotation() + (int) num(j.f("rotation"), 90)) % 360);
            }
            return one(j.named("pdf"), save(d));
        }
    }

    static Map<String, byte[]> pdfGetImage(Job j) throws Exception {
        Map<String, byte[]> out = new LinkedHashMap<>();
        try (PDDocument d = pdf(j.parts.get(0))) {
            for (int i : pages(j, d.getNumberOfPages())) {
                PDResources res = d.getPage(i - 1).getResources();
                for (COSName n : res.getXObjectNames()) {
                    if (res.getXObject(n) instanceof PDImageXObject) {
                        out.put(j.base() + "_" + i + "_" + n.getName() + ".png", encode(((PDImageXObject) res.getXObject(n)).getImage(), "png", 1));
                    }
                }
            }
        }
        if (out.isEmpty()) {
            throw new IOException("no images on the chosen pages");
        }
        return out;
    }

    /** Removes what is marked as a watermark: /Artifact /Watermark content (as written by addtextwater) and Watermark annotations. */
    static Map<String, byte[]> pdfDeleteWater(Job j) throws Exception {
        try (PDDocument d = pdf(j.parts.get(0))) {
            for (PDPage page : d.getPages()) {
                List<PDAnnotation> annotations = new ArrayList<>(page.getAnnotations());
                annotations.removeIf(a -> "Watermark".equals(a.getSubtype()));
                page.setAnnotations(annotations);
                List<Object> kept = new ArrayList<>(), operands = new ArrayList<>();
                int depth = 0;
                for (Object t : new PDFStreamParser(page).parse()) {
                    if (!(t instanceof Operator)) {
                        operands.add(t);
                        continue;
                    }
                    String op = ((Operator) t).getName();
                    if (depth > 0) {
                        depth += op.equals("BDC") || op.equals("BMC") ? 1 : op.equals("EMC") ? -1 : 0;
                    } else if (op.equals("BDC") && isWatermark(page.getResources(), operands)) {
                        depth = 1;
                    } else {
                        kept.addAll(operands);
                        kept.add(t);
                    }
                    operands.clear();
                }
                PDStream s = new PDStream(d);
                try (OutputStream o = s.createOutputStream(COSName.FLATE_DECODE)) {
                    new ContentStreamWriter(o).writeTokens(kept);
                }
                page.setContents(s);
            }
            return one(j.named("pdf"), save(d));
        }
    }

    static Map<String, byte[]> pdfTextWater(Job j) throws Exception {
        try (PDDocument d = pdf(j.parts.get(0))) {
            PDFont font = Layout.font(d, j.f("font_name"));
            String text = Layout.printable(font, j.f("watertxt"));
            float size = num(j.f("font_size"), 24), w = Layout.width(font, text, size);
            boolean tile = "1".equals(j.f("btile"));
            stamp(d, j, (cs, box) -> {
                cs.setNonStrokingColor(new Color((int) Long.parseLong(("000000" + j.f("txt_color").replace("#", "")).replaceAll(".*(.{6})$", "$1"), 16)));
                float stepX = tile ? w + size * 4 : box.getWidth() * 2, stepY = tile ? size * 6 : box.getHeight() * 2;
                for (float y = tile ? box.getLowerLeftY() + stepY / 2 : (box.getLowerLeftY() + box.getHeight() / 2); y < box.getUpperRightY(); y += stepY) {
                    for (float x = tile ? box.getLowerLeftX() + stepX / 2 : (box.getLowerLeftX() + box.getWidth() / 2); x < box.getUpperRightX(); x += stepX) {
                        cs.saveGraphicsState();
                        cs.transform(Matrix.getRotateInstance(Math.toRadians(num(j.f("rotation"), 0)), x, y));
                        cs.beginText();
                        cs.setFont(font, size);
                        cs.newLineAtOffset(-w / 2, -size / 3);
                        cs.showText(text);
                        cs.endText();
                        cs.restoreGraphicsState();
                    }
                }
            });
            return one(j.named("pdf"), save(d));
        }
    }

    static Map<String, byte[]> pdfImageWater(Job j) throws Exception {
        Multipart p = j.parts.get(0);
        try (PDDocument d = pdf(p)) {
            PDImageXObject img = LosslessFactory.createFromImage(d, readImage(p.file("img_file"), p.fileName("img_file")));
            stamp(d, j, (cs, box) -> {
                float w = box.getWidth() / 3, h = w * img.getHeight() / img.getWidth();
                cs.transform(Matrix.getRotateInstance(Math.toRadians(num(j.f("rotation"), 0)), (box.getLowerLeftX() + box.getWidth() / 2), (box.getLowerLeftY() + box.getHeight() / 2)));
                cs.drawImage(img, -w / 2, -h / 2, w, h);
            });
            return one(j.named("pdf"), save(d));
        }
    }

    // ---- PDF and documents to other formats ----

    static Map<String, byte[]> toImages(Job j) throws Exception {
        String fmt = j.f("data_format").isEmpty() ? "png" : j.f("data_format");
        float dpi = 72 + num(j.f("data_quality"), 100) * 1.28f;
        Map<String, byte[]> out = new LinkedHashMap<>();
        List<BufferedImage> joined = new ArrayList<>();
        boolean join = j.f("merge_all").equals("1") || j.f("merge_all").equals("2");
        try (PDDocument d = open(j)) {
            PDFRenderer r = new PDFRenderer(d);
            for (int i : pages(j, d.getNumberOfPages())) {
                BufferedImage img = r.renderImageWithDPI(i - 1, dpi, ImageType.RGB);
                if (join) {
                    joined.add(img);
                } else {
                    out.put(j.base() + "_" + i + "." + fmt, encode(img, fmt, 0.9f));
                }
            }
        }
        return join ? one(j.named(fmt), encode(join(joined, j.f("merge_all").equals("1")), fmt, 0.9f)) : out;
    }

    static Map<String, byte[]> pdfToTxt(Job j) throws Exception {
        return one(j.named("txt"), String.join("\n", pageTexts(j)).getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, byte[]> pdfToHtml(Job j) throws Exception {
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(j.base()) + "</title></head><body>\n");
        for (String page : pageTexts(j)) {
            html.append("<div class=\"page\">\n");
            for (String line : page.split("\r?\n")) {
                html.append("<p>").append(escape(line)).append("</p>\n");
            }
            html.append("</div><hr>\n");
        }
        return one(j.named("html"), html.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, byte[]> pdfToWord(Job j) throws Exception {
        return one(j.named("docx"), docx(pageTexts(j)));
    }

    /** One sheet per page, one row per line, cells split at runs of spaces. */
    static Map<String, byte[]> pdfToExcel(Job j) throws Exception {
        try (XSSFWorkbook wb = new XSSFWorkbook()) {
            List<String> pages = pageTexts(j);
            for (int i = 0; i < pages.size(); i++) {
                Sheet s = wb.createSheet("第" + (i + 1) + "页");
                int r = 0;
                for (String line : pages.get(i).split("\r?\n")) {
                    Row row = s.createRow(r++);
                    String[] cells = line.trim().split("\\s{2,}|\t");
                    for (int c = 0; c < cells.length; c++) {
                        if (cells[c].matches("-?\\d{1,15}(\\.\\d+)?")) {
                            row.createCell(c).setCellValue(Double.parseDouble(cells[c]));
                        } else {
                            row.createCell(c).setCellValue(xml(cells[c]));
                        }
                    }
                }
            }
            return one(j.named("xlsx"), write(wb::write));
        }
    }

    /** One slide per page, the page drawn as a picture. */
    static Map<String, byte[]> pdfToPpt(Job j) throws Exception {
        try (PDDocument d = open(j)) {
            PDRectangle box = d.getPage(0).getMediaBox();
            List<byte[]> slides = new ArrayList<>();
            PDFRenderer r = new PDFRenderer(d);
            for (int i = 0; i < d.getNumberOfPages(); i++) {
                slides.add(encode(r.renderImageWithDPI(i, 150, ImageType.RGB), "jpg", 0.85f));
            }
            return one(j.named("pptx"), pptx(slides, box.getWidth(), box.getHeight()));
        }
    }

    /** Word, PPT, Excel, WPS, TXT and ebooks to PDF. */
    static Map<String, byte[]> toPdf(Job j) throws Exception {
        return one(j.named("pdf"), asPdf(j.name(), j.in()));
    }

    static Map<String, byte[]> toTxt(Job j) throws Exception {
        return one(j.named("txt"), asText(j.name(), j.in()).getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, byte[]> toWord(Job j) throws Exception {
        return one(j.named("docx"), docx(List.of(asText(j.name(), j.in()))));
    }

    /** Page images read by tesseract where it is installed, else the PDF's text layer; the .docx goes out in a zip. */
    static Map<String, byte[]> ocr(Job j) throws Exception {
        List<String> pages = new ArrayList<>();
        try (PDDocument d = Loader.loadPDF(asPdf(j.name(), j.in()))) {
            PDFTextStripper stripper = new PDFTextStripper();
            PDFRenderer r = new PDFRenderer(d);
            for (int i = 0; i < d.getNumberOfPages(); i++) {
                String text = tesseract(r.renderImageWithDPI(i, 200, ImageType.GRAY));
                stripper.setStartPage(i + 1);
                stripper.setEndPage(i + 1);
                // Without tesseract, or when it exits with an error, the page's embedded text
                // layer stands in for recognition. A scanned page with no text layer therefore
                // gives empty text here, where a real OCR service would read the pixels.
                pages.add(text != null ? text : stripper.getText(d));
            }
        }
        return one(j.base() + ".zip", zip(one(j.base() + ".docx", docx(pages))));
    }

    // ---- Office ----

    /** Word (docx: bodies appended, pictures carried over), PPT (slides imported) or Excel (sheets copied) merge. */
    static Map<String, byte[]> docMerge(Job j) throws Exception {
        String fmt = j.f("data_format").isEmpty() ? j.ext() : j.f("data_format");
        if (fmt.startsWith("ppt")) {
            try (XMLSlideShow out = slideShow(j.parts.get(0))) {
                for (Multipart p : j.parts.subList(1, j.parts.size())) {
                    try (XMLSlideShow src = slideShow(p)) {
                        for (XSLFSlide s : src.getSlides()) {
                            out.createSlide().importContent(s);
                        }
                    }
                }
                return one(j.named("pptx"), write(out::write));
            }
        }
        if (fmt.startsWith("xls")) {
            try (XSSFWorkbook out = new XSSFWorkbook()) {
                for (Multipart p : j.parts) {
                    try (Workbook src = WorkbookFactory.create(new ByteArrayInputStream(p.file("file")))) {
                        copySheets(src, out);
                    }
                }
                return one(j.named("xlsx"), write(out::write));
            }
        }
        try (XWPFDocument out = wordDoc(j.parts.get(0))) {
            for (Multipart p : j.parts.subList(1, j.parts.size())) {
                out.createParagraph().createRun().addBreak(BreakType.PAGE);
                try (XWPFDocument src = wordDoc(p)) {
                    for (IBodyElement e : src.getBodyElements()) {
                        XmlObject copy = e instanceof XWPFParagraph ? out.getDocument().getBody().addNewP()
                                : e instanceof XWPFTable ? out.getDocument().getBody().addNewTbl() : null;
                        if (copy != null) {
                            copy.set(e instanceof XWPFParagraph ? ((XWPFParagraph) e).getCTP() : ((XWPFTable) e).getCTTbl());
                            for (XmlObject o : copy.selectPath("declare namespace a='http://schemas.openxmlformats.org/drawingml/2006/main' .//a:blip")) {
                                POIXMLDocumentPart pic = src.getRelationById(((CTBlip) o).getEmbed());
                                if (pic instanceof XWPFPictureData) {
                                    ((CTBlip) o).setEmbed(out.addPictureData(((XWPFPictureData) pic).getData(), ((XWPFPictureData) pic).getPictureTypeEnum()));
                                }
                            }
                        }
                    }
                }
            }
            return one(j.named("docx"), write(out::write));
        }
    }

    /** Word/PPT compress: the pictures inside re-encoded at quality (JPEG) or scaled down (other formats). */
    static Map<String, byte[]> officeCompress(Job j) throws Exception {
        boolean slides = SLIDES.contains(j.ext());
        byte[] data = j.ext().endsWith("x") ? j.in() : slides ? write(slideShow(j.parts.get(0))::write) : write(wordDoc(j.parts.get(0))::write);
        float q = quality(j.f("quality"));
        OPCPackage pkg = OPCPackage.open(new ByteArrayInputStream(data));
        for (PackagePart part : pkg.getParts()) {
            String type = format(part.getContentType().replace("image/", ""));
            if (!part.getContentType().startsWith("image/") || !ImageIO.getImageWritersByFormatName(type).hasNext()) {
                continue;
            }
            byte[] old;
            try (InputStream in = part.getInputStream()) {
                old = in.readAllBytes();
            }
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(old));
            if (img != null) {
                byte[] smaller = type.equals("jpg") ? encode(img, "jpg", q) : encode(scale(img, Math.sqrt(q)), type, 1);
                if (smaller.length < old.length) {
                    try (OutputStream o = part.getOutputStream()) {
                        o.write(smaller);
                    }
                }
            }
        }
        byte[] out = write(pkg::save);
        pkg.revert();
        return one(j.named(slides ? "pptx" : "docx"), out);
    }

    // ---- images ----

    static Map<String, byte[]> imgToPdf(Job j) throws Exception {
        try (PDDocument d = new PDDocument()) {
            for (Multipart p : j.parts) {
                String ext = ext(p.fileName("file"));
                if (ext.equals("jpg") || ext.equals("jpeg")) {
                    imagePage(d, JPEGFactory.createFromByteArray(d, p.file("file")), 0.75f);
                } else {
                    for (BufferedImage img : frames(p.file("file"), p.fileName("file"))) {
                        imagePage(d, LosslessFactory.createFromImage(d, img), 0.75f);
                    }
                }
            }
            return one(j.named("pdf"), save(d));
        }
    }

    /** Image format conversion (img2img, img2icon, tiff2img, heic2img): every page or frame ImageIO reads, to data_format. */
    static Map<String, byte[]> imgConvert(Job j) throws Exception {
        String fmt = j.f("data_format").isEmpty() ? "png" : j.f("data_format").toLowerCase();
        String ext = fmt.equals("icon") ? "ico" : fmt;
        // Inputs listed in UNREADABLE, and output formats that ImageIO cannot write and that are
        // neither ico nor webp, are not converted here. They go to standIn and come back as a
        // placeholder, unlike the real service, which converts them.
        if (UNREADABLE.contains(j.ext()) || !writable(ext)) {
            return standIn(ext).run(j);
        }
        List<BufferedImage> frames = frames(j.in(), j.name());
        Map<String, byte[]> out = new LinkedHashMap<>();
        for (int i = 0; i < frames.size(); i++) {
            out.put(frames.size() == 1 ? j.named(ext) : j.base() + "_" + (i + 1) + "." + ext, encode(frames.get(i), ext, 0.9f));
        }
        return out;
    }

    /** What no served package can do: an output of the requested type that names its input (ext null: data_format's first field). */
    static Work standIn(String ext) {
        // Gives a placeholder file of the requested type instead of a conversion: a PDF, a docx, a
        // DXF text entity or an 800x300 image that holds only the line naming the job type and the
        // input. Unknown types become a plain text file under that extension. The real conversion
        // service returns the converted content of the upload.
        return j -> {
            String e = (ext != null ? ext : j.f("data_format").split("\\|")[0].toLowerCase()).replace("icon", "ico");
            e = e.isEmpty() ? "jpg" : e;
            String text = "Stand-in output: " + j.type + " of " + j.name();
            if (e.equals("pdf")) {
                Layout l = new Layout();
                l.text(text, 16);
                return one(j.named(e), l.bytes());
            } else if (e.equals("docx")) {
                return one(j.named(e), docx(List.of(text)));
            } else if (e.equals("dxf")) {
                StringBuilder s = new StringBuilder();
                text.codePoints().forEach(c -> s.append(c < 128 ? String.valueOf((char) c) : String.format("\\U+%04X", c)));
                return one(j.named(e), ("0\nSECTION\n2\nENTITIES\n0\nTEXT\n8\n0\n10\n0\n20\n0\n30\n0\n40\n10\n1\n" + s
                        + "\n0\nENDSEC\n0\nEOF\n").getBytes(StandardCharsets.US_ASCII));
            } else if (!writable(e) && !List.of("heic", "wmf", "emf").contains(e)) {
                return one(j.named(e), (text + "\n").getBytes(StandardCharsets.UTF_8));
            }
            BufferedImage img = new BufferedImage(800, 300, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 800, 300);
            g.setColor(Color.DARK_GRAY);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 24));
            g.drawString(text, 30, 150);
            g.dispose();
            String fmt = writable(e) ? e : "png";
            return one(j.named(fmt), encode(img, fmt, 0.9f));
        };
    }

    // ---- helpers: PDF ----

    private static PDDocument pdf(Multipart p) throws IOException {
        PDDocument d = Loader.loadPDF(p.file("file"), p.get("password"));
        d.setAllSecurityToBeRemoved(true);
        return d;
    }

    /** The upload as a PDF: a PDF opened with its password, anything else laid out first. */
    private static PDDocument open(Job j) throws IOException {
        return j.ext().equals("pdf") ? pdf(j.parts.get(0)) : Loader.loadPDF(asPdf(j.name(), j.in()));
    }

    private static List<String> pageTexts(Job j) throws IOException {
        List<String> pages = new ArrayList<>();
        try (PDDocument d = open(j)) {
            PDFTextStripper s = new PDFTextStripper();
            s.setSortByPosition(true);
            for (int i = 1; i <= d.getNumberOfPages(); i++) {
                s.setStartPage(i);
                s.setEndPage(i);
                pages.add(s.getText(d));
            }
        }
        return pages;
    }

    private static byte[] save(PDDocument d) throws IOException {
        return write(d::save);
    }

    private static void shrink(PDDocument d, PDResources res, float q, Map<COSBase, PDXObject> done) throws IOException {
        if (res == null) {
            return;
        }
        for (COSName n : res.getXObjectNames()) {
            PDXObject x = res.getXObject(n);
            if (x instanceof PDFormXObject && done.put(x.getCOSObject(), x) == null) {
                shrink(d, ((PDFormXObject) x).getResources(), q, done);
            } else if (x instanceof PDImageXObject && !((PDImageXObject) x).isStencil() && x.getCOSObject().getItem(COSName.MASK) == null) {
                if (!done.containsKey(x.getCOSObject())) {
                    PDImageXObject jpg = JPEGFactory.createFromImage(d, flatten(((PDImageXObject) x).getOpaqueImage()), q);
                    jpg.getCOSObject().setItem(COSName.SMASK, x.getCOSObject().getItem(COSName.SMASK));
                    done.put(x.getCOSObject(), jpg.getCOSObject().getLength() < x.getCOSObject().getLength() ? jpg : x);
                }
                res.put(n, (PDImageXObject) done.get(x.getCOSObject()));
            }
        }
    }

    private static boolean isWatermark(PDResources res, List<Object> operands) {
        Object p = operands.isEmpty() ? null : operands.get(operands.size() - 1);
        PDPropertyList named = p instanceof COSName && res != null ? res.getProperties((COSName) p) : null;
        COSDictionary dict = p instanceof COSDictionary ? (COSDictionary) p : named != null ? named.getCOSObject() : null;
        return dict != null && "Watermark".equals(dict.getNameAsString(COSName.SUBTYPE));
    }

    /** Draws on every page, above its content, marked as a watermark artifact, at fill_opacity. */
    private static void stamp(PDDocument d, Job j, Stamp stamp) throws IOException {
        PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
        gs.setNonStrokingAlphaConstant(num(j.f("fill_opacity"), 1));
        COSDictionary props = new COSDictionary();
        props.setName(COSName.TYPE, "Pagination");
        props.setName(COSName.SUBTYPE, "Watermark");
        for (PDPage page : d.getPages()) {
            try (PDPageContentStream cs = new PDPageContentStream(d, page, PDPageContentStream.AppendMode.APPEND, true, true)) {
                cs.beginMarkedContent(COSName.ARTIFACT, PDPropertyList.create(props));
                cs.saveGraphicsState();
                cs.setGraphicsStateParameters(gs);
                stamp.draw(cs, page.getCropBox());
                cs.restoreGraphicsState();
                cs.endMarkedContent();
            }
        }
    }

    /** A page the image fills, at scale points per pixel. */
    private static void imagePage(PDDocument d, PDImageXObject img, float scale) throws IOException {
        PDPage page = new PDPage(new PDRectangle(img.getWidth() * scale, img.getHeight() * scale));
        d.addPage(page);
        try (PDPageContentStream cs = new PDPageContentStream(d, page)) {
            cs.drawImage(img, 0, 0, page.getMediaBox().getWidth(), page.getMediaBox().getHeight());
        }
    }

    /** page_type all/odd/even, or appoint with page_value "1-3,5": 1-based ranges. */
    private static List<int[]> ranges(String type, String value, int count) {
        List<int[]> ranges = new ArrayList<>();
        if (type.equals("appoint") && !value.isBlank()) {
            for (String s : value.replace('，', ',').replace('－', '-').split(",")) {
                String[] ab = s.trim().split("\\s*-\\s*");
                int a = Integer.parseInt(ab[0].trim()), b = Math.min(count, Integer.parseInt(ab[ab.length - 1].trim()));
                if (a >= 1 && a <= b) {
                    ranges.add(new int[]{a, b});
                }
            }
        } else {
            for (int i = 1; i <= count; i++) {
                if (!type.equals("odd") && !type.equals("even") || (i % 2 == 1) == type.equals("odd")) {
                    ranges.add(new int[]{i, i});
                }
            }
        }
        if (ranges.isEmpty()) {
            throw new IllegalArgumentException("no pages in " + type + " " + value);
        }
        return ranges;
    }

    private static List<Integer> pages(Job j, int count) {
        List<Integer> pages = new ArrayList<>();
        for (int[] r : ranges(j.f("page_type"), j.f("page_value"), count)) {
            for (int i = r[0]; i <= r[1]; i++) {
                pages.add(i);
            }
        }
        return pages;
    }

    // ---- helpers: documents ----

    /** Any readable document as a PDF: slides drawn by POI, Word and Excel laid out (text, tables, pictures), else its text. */
    static byte[] asPdf(String name, byte[] data) throws IOException {
        String ext = ext(name);
        if (ext.equals("pdf")) {
            return data;
        }
        if (SLIDES.contains(ext)) {
            try (PDDocument d = new PDDocument(); SlideShow<?, ?> ss = SlideShowFactory.create(new ByteArrayInputStream(data))) {
                for (BufferedImage img : slideImages(ss)) {
                    imagePage(d, JPEGFactory.createFromImage(d, img, 0.9f), 0.5f);
                }
                return save(d);
            }
        }
        Layout l = new Layout();
        if (ext.equals("docx") || ext.equals("dotx") || ext.equals("docm")) {
            try (XWPFDocument doc = new XWPFDocument(new ByteArrayInputStream(data))) {
                for (IBodyElement e : doc.getBodyElements()) {
                    if (e instanceof XWPFParagraph) {
                        XWPFParagraph p = (XWPFParagraph) e;
                        Double size = p.getRuns().isEmpty() ? null : p.getRuns().get(0).getFontSizeAsDouble();
                        l.text(p.getText(), size == null ? 11 : size.floatValue());
                        if (p.isPageBreak() || p.getCTP().xmlText().contains("w:type=\"page\"")) {
                            l.pageBreak();
                        }
                        for (XWPFRun r : p.getRuns()) {
                            for (XWPFPicture pic : r.getEmbeddedPictures()) {
                                BufferedImage img = ImageIO.read(new ByteArrayInputStream(pic.getPictureData().getData()));
                                if (img != null) {
                                    l.image(img);
                                }
                            }
                        }
                    } else if (e instanceof XWPFTable) {
                        List<List<String>> rows = new ArrayList<>();
                        for (XWPFTableRow r : ((XWPFTable) e).getRows()) {
                            List<String> cells = new ArrayList<>();
                            for (XWPFTableCell c : r.getTableCells()) {
                                cells.add(c.getText());
                            }
                            rows.add(cells);
                        }
                        l.table(rows, 10);
                    }
                }
            }
        } else if (SHEETS.contains(ext)) {
            try (Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(data))) {
                DataFormatter f = new DataFormatter();
                FormulaEvaluator ev = wb.getCreationHelper().createFormulaEvaluator();
                for (Sheet s : wb) {
                    l.text(s.getSheetName(), 14);
                    List<List<String>> rows = new ArrayList<>();
                    for (Row r : s) {
                        List<String> cells = new ArrayList<>();
                        for (int c = 0; c < r.getLastCellNum(); c++) {
                            try {
                                cells.add(f.formatCellValue(r.getCell(c), ev));
                            } catch (RuntimeException e) {
                                cells.add(f.formatCellValue(r.getCell(c)));
                            }
                        }
                        rows.add(cells);
                    }
                    l.table(rows, 9);
                    l.pageBreak();
                }
            }
        } else {
            l.text(asText(name, data), 11);
        }
        return l.bytes();
    }

    /** The text of a document, ebook (epub) or text file; formats no served package reads give a line naming them. */
    static String asText(String name, byte[] data) throws IOException {
        String ext = ext(name);
        if (UNREADABLE.contains(ext)) {
            // For formats in UNREADABLE, the stub returns a line naming the format and the file
            // instead of the document's text. Every caller of asText gets that line as if it were
            // content.
            return "Stand-in output: " + ext.toUpperCase() + " is not read here (" + name + ")";
        } else if (ext.equals("pdf")) {
            try (PDDocument d = Loader.loadPDF(data)) {
                return new PDFTextStripper().getText(d);
            }
        } else if (ext.equals("docx") || ext.equals("dotx") || ext.equals("docm")) {
            try (XWPFWordExtractor x = new XWPFWordExtractor(new XWPFDocument(new ByteArrayInputStream(data)))) {
                return x.getText();
            }
        } else if (WORD.contains(ext)) {
            try (WordExtractor x = new WordExtractor(new HWPFDocument(new ByteArrayInputStream(data)))) {
                return String.join("\n", x.getParagraphText()).replace("\r", "");
            }
        } else if (SLIDES.contains(ext)) {
            try (SlideShowExtractor<?, ?> x = new SlideShowExtractor<>(SlideShowFactory.create(new ByteArrayInputStream(data)))) {
                return x.getText();
            }
        } else if (ext.equals("epub")) {
            return epub(data);
        }
        return txt(data);
    }

    /** The spine's documents in order, tags stripped. */
    private static String epub(byte[] data) throws IOException {
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                entries.put(e.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        String opfPath = attr(entries.getOrDefault("META-INF/container.xml", ""), "full-path");
        String opf = entries.getOrDefault(opfPath, ""), dir = opfPath.contains("/") ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
        Map<String, String> hrefs = new HashMap<>();
        for (Matcher m = Pattern.compile("<item\\s[^>]*>").matcher(opf); m.find(); ) {
            hrefs.put(attr(m.group(), "id"), attr(m.group(), "href"));
        }
        StringBuilder text = new StringBuilder();
        for (Matcher m = Pattern.compile("<itemref\\s[^>]*>").matcher(opf); m.find(); ) {
            String html = entries.getOrDefault(dir + java.net.URLDecoder.decode(hrefs.getOrDefault(attr(m.group(), "idref"), ""), "UTF-8"), "");
            text.append(html.replaceAll("(?is)<(head|script|style)[^>]*>.*?</\\1>", "").replaceAll("(?i)<br\\s*/?>|</(p|div|h\\d|li|tr)>", "\n")
                    .replaceAll("<[^>]*>", "").replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                    .replace("&quot;", "\"").replace("&amp;", "&").replaceAll("\n\\s*\n+", "\n").trim()).append("\n\n");
        }
        if (text.length() == 0) {
            throw new IOException("not an epub");
        }
        return text.toString();
    }

    private static String attr(String tag, String name) {
        Matcher m = Pattern.compile("\\s" + name + "=\"([^\"]*)\"").matcher(tag);
        return m.find() ? m.group(1) : "";
    }

    /** Text bytes: UTF-8 if they are valid UTF-8, else GB18030. */
    private static String txt(byte[] data) {
        try {
            String s = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(data)).toString();
            return s.startsWith("\uFEFF") ? s.substring(1) : s;
        } catch (IOException e) {
            return new String(data, java.nio.charset.Charset.forName("GB18030"));
        }
    }

    /** A docx: one paragraph per line, a page break between pages. */
    private static byte[] docx(List<String> pages) throws IOException {
        try (XWPFDocument doc = new XWPFDocument()) {
            for (int i = 0; i < pages.size(); i++) {
                for (String line : pages.get(i).split("\r?\n")) {
                    doc.createParagraph().createRun().setText(xml(line));
                }
                if (i < pages.size() - 1) {
                    doc.createParagraph().createRun().addBreak(BreakType.PAGE);
                }
            }
            return write(doc::write);
        }
    }

    private static XWPFDocument wordDoc(Multipart p) throws IOException {
        String name = p.fileName("file");
        byte[] data = p.file("file");
        return new XWPFDocument(new ByteArrayInputStream(ext(name).equals("docx") ? data : docx(List.of(asText(name, data)))));
    }

    private static XMLSlideShow slideShow(Multipart p) throws IOException {
        if (ext(p.fileName("file")).equals("pptx")) {
            return new XMLSlideShow(new ByteArrayInputStream(p.file("file")));
        }
        try (SlideShow<?, ?> ss = SlideShowFactory.create(new ByteArrayInputStream(p.file("file")))) {
            List<byte[]> slides = new ArrayList<>();
            for (BufferedImage img : slideImages(ss)) {
                slides.add(encode(img, "jpg", 0.85f));
            }
            return new XMLSlideShow(new ByteArrayInputStream(pptx(slides, ss.getPageSize().width, ss.getPageSize().height)));
        }
    }

    private static byte[] pptx(List<byte[]> jpegs, float w, float h) throws IOException {
        try (XMLSlideShow ppt = new XMLSlideShow()) {
            ppt.setPageSize(new Dimension(Math.round(w), Math.round(h)));
            for (byte[] jpeg : jpegs) {
                ppt.createSlide().createPicture(ppt.addPicture(jpeg, PictureData.PictureType.JPEG)).setAnchor(new Rectangle2D.Double(0, 0, w, h));
            }
            return write(ppt::write);
        }
    }

    private static List<BufferedImage> slideImages(SlideShow<?, ?> ss) {
        List<BufferedImage> images = new ArrayList<>();
        Dimension size = ss.getPageSize();
        for (Slide<?, ?> s : ss.getSlides()) {
            BufferedImage img = new BufferedImage(size.width * 2, size.height * 2, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setPaint(Color.WHITE);
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.scale(2, 2);
            s.draw(g);
            g.dispose();
            images.add(img);
        }
        return images;
    }

    /** Copies every sheet of src into out: values, formulas, styles, column widths, merged cells. */
    private static void copySheets(Workbook src, XSSFWorkbook out) {
        Map<CellStyle, CellStyle> styles = new HashMap<>();
        for (Sheet s : src) {
            String name = s.getSheetName();
            for (int k = 2; out.getSheet(name) != null; k++) {
                name = s.getSheetName().substring(0, Math.min(26, s.getSheetName().length())) + "(" + k + ")";
            }
            Sheet t = out.createSheet(name);
            int cols = 0;
            for (Row r : s) {
                Row nr = t.createRow(r.getRowNum());
                nr.setHeight(r.getHeight());
                cols = Math.max(cols, r.getLastCellNum());
                for (Cell c : r) {
                    Cell nc = nr.createCell(c.getColumnIndex());
                    nc.setCellStyle(styles.computeIfAbsent(c.getCellStyle(), st -> {
                        CellStyle ns = out.createCellStyle();
                        try {
                            ns.cloneStyleFrom(st);
                        } catch (RuntimeException e) {
                            ns.setDataFormat(out.createDataFormat().getFormat(st.getDataFormatString()));
                        }
                        return ns;
                    }));
                    switch (c.getCellType()) {
                        case NUMERIC: nc.setCellValue(c.getNumericCellValue()); break;
                        case STRING: nc.setCellValue(c.getStringCellValue()); break;
                        case BOOLEAN: nc.setCellValue(c.getBooleanCellValue()); break;
                        case FORMULA:
                            try {
                                nc.setCellFormula(c.getCellFormula());
                            } catch (RuntimeException e) {
                                nc.setCellValue(new DataFormatter().formatCellValue(c));
                            }
                            break;
                        default: break;
                    }
                }
            }
            for (int c = 0; c < cols; c++) {
                t.setColumnWidth(c, s.getColumnWidth(c));
            }
            for (int i = 0; i < s.getNumMergedRegions(); i++) {
                t.addMergedRegion(s.getMergedRegion(i));
            }
        }
    }

    // ---- helpers: images ----

    static BufferedImage readImage(byte[] data, String name) throws IOException {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
        if (img == null && ext(name).equals("ico")) {
            img = readIco(data);
        } else if (img == null && ext(name).equals("webp")) {
            img = ImageIO.read(new ByteArrayInputStream(ffmpeg(data, "webp", "png")));
        }
        if (img == null) {
            throw new IOException("unreadable image " + name);
        }
        return img;
    }

    /** Every page of a TIFF, else the one image. */
    private static List<BufferedImage> frames(byte[] data, String name) throws IOException {
        List<BufferedImage> frames = new ArrayList<>();
        if (ext(name).startsWith("tif")) {
            try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
                ImageReader r = ImageIO.getImageReaders(in).next();
                r.setInput(in);
                for (int i = 0; i < r.getNumImages(true); i++) {
                    frames.add(r.read(i));
                }
            }
        } else {
            frames.add(readImage(data, name));
        }
        return frames;
    }

    private static boolean writable(String fmt) {
        return fmt.equals("ico") || fmt.equals("webp") || ImageIO.getImageWritersByFormatName(format(fmt)).hasNext();
    }

    private static String format(String fmt) {
        String f = fmt.toLowerCase();
        return f.equals("jpeg") ? "jpg" : f.equals("tif") ? "tiff" : f;
    }

    static byte[] encode(BufferedImage img, String fmt, float quality) throws IOException {
        String f = format(fmt);
        if (f.equals("ico")) {
            return ico(img);
        } else if (f.equals("webp")) {
            return ffmpeg(encode(img, "png", 1), "png", "webp");
        }
        BufferedImage out = f.equals("jpg") || f.equals("bmp") ? flatten(img) : img;
        ImageWriter w = ImageIO.getImageWritersByFormatName(f).next();
        ImageWriteParam p = w.getDefaultWriteParam();
        if (f.equals("jpg")) {
            p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            p.setCompressionQuality(quality);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(bytes)) {
            w.setOutput(ios);
            w.write(null, new IIOImage(out, null, null), p);
        } finally {
            w.dispose();
        }
        return bytes.toByteArray();
    }

    /** Opaque RGB on white. */
    private static BufferedImage flatten(BufferedImage img) {
        BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.drawImage(img, 0, 0, Color.WHITE, null);
        g.dispose();
        return rgb;
    }

    private static BufferedImage scale(BufferedImage img, double f) {
        int w = Math.max(1, (int) (img.getWidth() * f)), h = Math.max(1, (int) (img.getHeight() * f));
        BufferedImage out = new BufferedImage(w, h, img.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(img, 0, 0, w, h, null);
        g.dispose();
        return out;
    }

    private static BufferedImage join(List<BufferedImage> images, boolean horizontal) {
        int w = 0, h = 0;
        for (BufferedImage i : images) {
            w = horizontal ? w + i.getWidth() : Math.max(w, i.getWidth());
            h = horizontal ? Math.max(h, i.getHeight()) : h + i.getHeight();
        }
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        int at = 0;
        for (BufferedImage i : images) {
            g.drawImage(i, horizontal ? at : 0, horizontal ? 0 : at, null);
            at += horizontal ? i.getWidth() : i.getHeight();
        }
        g.dispose();
        return out;
    }

    /** An ICO with one 32-bit PNG entry, the image fitted into a square of up to 256 px. */
    private static byte[] ico(BufferedImage img) throws IOException {
        int s = Math.min(256, Math.max(img.getWidth(), img.getHeight()));
        double f = (double) s / Math.max(img.getWidth(), img.getHeight());
        BufferedImage square = new BufferedImage(s, s, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = square.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        int w = (int) (img.getWidth() * f), h = (int) (img.getHeight() * f);
        g.drawImage(img, (s - w) / 2, (s - h) / 2, w, h, null);
        g.dispose();
        byte[] png = encode(square, "png", 1);
        ByteBuffer b = ByteBuffer.allocate(22 + png.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 0).putShort((short) 1).putShort((short) 1).put((byte) (s % 256)).put((byte) (s % 256)).put((byte) 0).put((byte) 0)
                .putShort((short) 1).putShort((short) 32).putInt(png.length).putInt(22).put(png);
        return b.array();
    }

    /** An ICO's first entry: PNG, or a bitmap read as BMP with its mask cut off. */
    private static BufferedImage readIco(byte[] data) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int size = b.getInt(14), offset = b.getInt(18);
        byte[] entry = Arrays.copyOfRange(data, offset, offset + size);
        BufferedImage png = ImageIO.read(new ByteArrayInputStream(entry));
        if (png != null) {
            return png;
        }
        ByteBuffer dib = ByteBuffer.wrap(entry).order(ByteOrder.LITTLE_ENDIAN);
        int bpp = dib.getShort(14), colors = dib.getInt(32);
        dib.putInt(8, dib.getInt(8) / 2);
        int pixels = 14 + dib.getInt(0) + (bpp <= 8 ? (colors == 0 ? 1 << bpp : colors) * 4 : 0);
        ByteBuffer bmp = ByteBuffer.allocate(14 + entry.length).order(ByteOrder.LITTLE_ENDIAN);
        bmp.put((byte) 'B').put((byte) 'M').putInt(14 + entry.length).putInt(0).putInt(pixels).put(entry);
        return ImageIO.read(new ByteArrayInputStream(bmp.array()));
    }

    // ---- helpers: outside tools, small things ----

    /** Debian's ffmpeg converts one image (WebP in or out). */
    private static byte[] ffmpeg(byte[] data, String from, String to) throws IOException {
        File in = File.createTempFile("conv", "." + from), out = File.createTempFile("conv", "." + to);
        try {
            Files.write(in.toPath(), data);
            Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-i", in.getPath(), out.getPath()).redirectErrorStream(true).start();
            p.getInputStream().readAllBytes();
            if (p.waitFor() != 0) {
                throw new IOException("ffmpeg failed on ." + from);
            }
            return Files.readAllBytes(out.toPath());
        } catch (InterruptedException e) {
            throw new IOException(e);
        } finally {
            in.delete();
            out.delete();
        }
    }

    /** Debian's tesseract on one page (Chinese and English where installed); null without tesseract. */
    private static synchronized String tesseract(BufferedImage page) throws IOException {
        if (tesseractLangs == null) {
            try {
                Process p = new ProcessBuilder("tesseract", "--list-langs").redirectErrorStream(true).start();
                String langs = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                tesseractLangs = langs.contains("chi_sim") ? "chi_sim+eng" : "eng";
            } catch (IOException e) {
                tesseractLangs = "";
            }
        }
        if (tesseractLangs.isEmpty()) {
            return null;
        }
        File f = File.createTempFile("ocr", ".png");
        try {
            ImageIO.write(page, "png", f);
            ProcessBuilder pb = new ProcessBuilder("tesseract", f.getPath(), "stdout", "-l", tesseractLangs).redirectError(ProcessBuilder.Redirect.DISCARD);
            pb.environment().put("OMP_THREAD_LIMIT", "1");
            Process p = pb.start();
            String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return p.waitFor() == 0 ? text.replaceAll("(?<=\\p{IsHan}) +(?=\\p{IsHan})", "") : null;
        } catch (InterruptedException e) {
            throw new IOException(e);
        } finally {
            f.delete();
        }
    }

    private interface Writer {
        void write(OutputStream out) throws IOException;
    }

    private static byte[] write(Writer w) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        w.write(out);
        return out.toByteArray();
    }

    private static byte[] zip(Map<String, byte[]> files) throws IOException {
        return write(out -> {
            ZipOutputStream zip = new ZipOutputStream(out);
            for (Map.Entry<String, byte[]> e : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
            zip.finish();
        });
    }

    private static Map<String, byte[]> one(String name, byte[] data) {
        Map<String, byte[]> m = new LinkedHashMap<>();
        m.put(name, data);
        return m;
    }

    static String ext(String name) {
        return name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
    }

    private static float num(String s, float fallback) {
        try {
            return Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** quality 5-100 (or 0-1) as a JPEG quality. */
    private static float quality(String s) {
        float q = num(s, 75);
        return Math.max(0.05f, Math.min(1, q > 1 ? q / 100 : q));
    }

    /** Text without the characters XML 1.0 refuses. */
    private static String xml(String s) {
        return s.replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F\\uFFFE\\uFFFF]", "");
    }

    private static String escape(String s) {
        return xml(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

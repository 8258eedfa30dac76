// Lays out text, tables and pictures on A4 pages with PDFBox for the conversion stand-in; CJK font from Debian's font packages.
package stubserver;

import org.apache.fontbox.ttf.TrueTypeCollection;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Layout {
    private static final String FONTS = "/usr/share/fonts/truetype/";
    private static final Map<String, TrueTypeFont> LOADED = new HashMap<>();
    private static final float M = 50, W = PDRectangle.A4.getWidth(), H = PDRectangle.A4.getHeight();

    final PDDocument doc = new PDDocument();
    final PDFont font;
    private PDPageContentStream cs;
    private float y;

    Layout() throws IOException {
        font = font(doc, "");
    }

    /** The CJK font for a Chinese face name (宋体/仿宋 -> AR PL UMing, 楷体 -> AR PL UKai, else WenQuanYi Zen Hei); Helvetica if none is installed. */
    static synchronized PDFont font(PDDocument doc, String name) throws IOException {
        String[] paths = {name.contains("楷") ? "arphic/ukai.ttc" : name.contains("宋") || name.contains("仿") ? "arphic/uming.ttc" : "",
                "wqy/wqy-zenhei.ttc", "wqy/wqy-microhei.ttc"};
        for (String p : paths) {
            File f = new File(FONTS + p);
            if (!p.isEmpty() && f.isFile()) {
                if (!LOADED.containsKey(p)) {
                    TrueTypeFont[] first = new TrueTypeFont[1];
                    new TrueTypeCollection(f).processAllFonts(t -> first[0] = first[0] == null ? t : first[0]);
                    LOADED.put(p, first[0]);
                }
                return PDType0Font.load(doc, LOADED.get(p), true);
            }
        }
        return new PDType1Font(Standard14Fonts.FontName.HELVETICA);
    }

    /** The text with what the font can't show replaced by "?". */
    static String printable(PDFont font, String s) {
        StringBuilder sb = new StringBuilder();
        s.replace('\t', ' ').codePoints().forEach(c -> {
            String ch = new String(Character.toChars(c));
            try {
                font.encode(ch);
                sb.append(Character.isISOControl(c) ? "" : ch);
            } catch (IOException | IllegalArgumentException e) {
                sb.append('?');
            }
        });
        return sb.toString();
    }

    static float width(PDFont font, String s, float size) throws IOException {
        return font.getStringWidth(s) / 1000 * size;
    }

    /** Paragraphs, wrapped to the page width. */
    void text(String s, float size) throws IOException {
        for (String para : s.replace("\r", "").split("\n", -1)) {
            for (String line : wrap(para, size, W - 2 * M)) {
                space(size * 1.4f);
                show(line, M, y + size * 0.3f, size);
            }
        }
    }

    void image(BufferedImage img) throws IOException {
        float w = Math.min(W - 2 * M, img.getWidth() * 0.75f), h = w * img.getHeight() / img.getWidth();
        if (h > H - 2 * M) {
            w = w * (H - 2 * M) / h;
            h = H - 2 * M;
        }
        space(h + 4);
        cs.drawImage(LosslessFactory.createFromImage(doc, img), M, y + 2, w, h);
    }

    /** A grid with equal columns; cell text wraps. */
    void table(List<List<String>> rows, float size) throws IOException {
        int cols = 1;
        for (List<String> r : rows) {
            cols = Math.max(cols, r.size());
        }
        float cw = (W - 2 * M) / cols;
        for (List<String> r : rows) {
            List<List<String>> cells = new ArrayList<>();
            int lines = 1;
            for (String c : r) {
                cells.add(wrap(c.replace("\n", " "), size, cw - 4));
                lines = Math.max(lines, cells.get(cells.size() - 1).size());
            }
            float h = lines * size * 1.3f + 4;
            space(h);
            for (int i = 0; i < cols; i++) {
                cs.addRect(M + i * cw, y, cw, h);
                List<String> cell = i < cells.size() ? cells.get(i) : List.of();
                for (int j = 0; j < cell.size(); j++) {
                    show(cell.get(j), M + i * cw + 2, y + h - 2 - (j + 1) * size * 1.3f + size * 0.3f, size);
                }
            }
            cs.stroke();
        }
        space(size);
    }

    void pageBreak() throws IOException {
        if (cs != null) {
            cs.close();
            cs = null;
        }
    }

    byte[] bytes() throws IOException {
        if (doc.getNumberOfPages() == 0) {
            space(0);
        }
        pageBreak();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.save(out);
        doc.close();
        return out.toByteArray();
    }

    private void show(String s, float x, float at, float size) throws IOException {
        cs.beginText();
        cs.setFont(font, size);
        cs.newLineAtOffset(x, at);
        cs.showText(s);
        cs.endText();
    }

    private List<String> wrap(String s, float size, float width) throws IOException {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        float w = 0;
        for (int c : printable(font, s).codePoints().toArray()) {
            String ch = new String(Character.toChars(c));
            float cw = width(font, ch, size);
            if (w + cw > width && line.length() > 0) {
                lines.add(line.toString());
                line.setLength(0);
                w = 0;
            }
            line.append(ch);
            w += cw;
        }
        lines.add(line.toString());
        return lines;
    }

    private void space(float h) throws IOException {
        if (cs == null || y - h < M) {
            pageBreak();
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            cs = new PDPageContentStream(doc, page);
            y = H - M;
        }
        y -= h;
    }
}

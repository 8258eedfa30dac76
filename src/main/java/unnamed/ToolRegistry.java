/*
 * Turns file extensions and Chinese tool labels into what the tool screens need: accepted-suffix
 * filters, file and tool icons, MIME types, type codes, menu beans and the launch of the tool's
 * activity. A typical path starts with a file's extension. buildToolList pairs each *ToolTitles
 * label with the icon at the same index. The chosen label then goes to getTypeCode or one of the
 * three menu-info methods, and openToolActivity packs the file into a FileInForBean and starts the
 * activity for that label. The static suffix strings are shared by the filter, icon and MIME
 * methods, which mostly match by substring, while getTypeCode and the is* predicates compare whole
 * labels. No method writes a field, so nothing carries over between calls and no call order is
 * required.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.example.yinleme.cadzhuanhuan.R;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CadToImageActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageGeShiActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageToPdfActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfCompressActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfSplitActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfToImageActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfToWordActivity;
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean;
import com.example.yinleme.zhuanzhuandashi.bean.ImageTextBean;
import com.example.yinleme.zhuanzhuandashi.bean.MenuInforBean;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton lookup tables that map file extensions and Chinese tool labels to suffix filters,
 * icons, type codes and the activity that runs each tool. Most methods match labels as exact
 * strings. A label therefore has to be spelled the same in the title arrays, getTypeCode,
 * openToolActivity and the is*Tool predicates.
 */
public class ToolRegistry {
    /**
     * volatile pairs with the double-checked locking below. A thread that skips the lock sees
     * either null or a fully constructed instance, never a half-built one.
     */
    public volatile static ToolRegistry instance = null;
    /**
     * Returns the single shared instance and creates it on the first call. The title and icon
     * arrays are instance fields of this one object, so every caller reads the same arrays;
     * changing an element through one caller changes what buildToolList hands to all the others.
     */
    public static ToolRegistry getInstance() {
        // This unlocked check lets every call after the first skip the synchronized block, so
        // reading the instance costs only a volatile read.
        if (instance == null) {
            synchronized (ToolRegistry.class) {
                // The second check runs inside the lock. A thread that waited on the lock sees the
                // instance another thread just made and doesn't build a second one.
                if (instance == null) {
                    // Construction only runs the field initializers that fill the title and icon
                    // arrays with literals and R.drawable ids. No Context or resource lookup
                    // happens here.
                    instance = new ToolRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * Suffix lists are slash-separated, each entry with its leading dot; imageSuffixes becomes
     * ".jpg/.jpeg/.png/...". Callers test membership with String.contains on the whole string, not
     * entry by entry. Any fragment of a list counts as a match, and so does the empty string.
     */
    public static String pdfSuffix = ".pdf";
    public static String imageSuffixes = "." + "jpg/.jpeg/.png/.bmp/.wmf/.tif/.gif/.emf/.ico/.heic/.webp";
    /**
     * raf2img in getSuffixByName accepts all three RAW suffixes. getToolIcon tests this list
     * before the general image list, and every RAW file gets the jpg or jpg2 icon.
     */
    public static String rawSuffixes = "." + "raf/.dng/.cr2";
    public static String imageSuffix = "." + "image";
    /**
     * The four Word type codes in getSuffixByName return this list upper-cased, so those tools
     * also accept .WPS. getFileCategory counts wps as word, which is why buildToolList has to test
     * for WPS before it asks for the category.
     */
    public static String wordSuffixes = "." + "doc/.docx/.wps";
    /**
     * The .dps entry makes getFileCategory report "ppt" for dps files, and getMimeType gives dps
     * the PowerPoint MIME type.
     */
    public static String pptSuffixes = "." + "ppt/.pptx/.dps";
    /**
     * The .et entry makes getFileCategory report "excel" for et files; getMimeType maps et to the
     * same type as xls.
     */
    public static String excelSuffixes = "." + "xls/.xlsx/.et";
    /**
     * txtSuffix is a single entry, but getToolIcon still tests it by contains, so "tx" or "t" also
     * hit this branch unless an earlier list has already claimed them.
     */
    public static String txtSuffix = "." + "txt";
    /**
     * ebookSuffixes overlaps txtSuffix, pdfSuffix and wordSuffixes (.docx). getToolIcon catches
     * those formats in earlier branches, so this list only decides the icon for .epub and .mobi.
     */
    public static String ebookSuffixes = "." + "epub/.mobi/.txt/.pdf/.docx";
    /**
     * Unlike cadVectorSuffixes, this list includes .dwf. getToolIcon therefore gives dwf files the
     * CAD icon, and cadlocallist and filepack accept them.
     */
    public static String cadSuffixes = "." + "dwg/.dxf/.dwf";
    /**
     * cadVectorSuffixes is cadSuffixes without .dwf. The CAD conversion codes in getSuffixByName
     * accept only this list, while cadlocallist takes all three.
     */
    public static String cadVectorSuffixes = "." + "dwg/.dxf";
    public static String videoSuffixes = "." + "mp4/.wmv/.avi/.mov/.flv/.m4v/.mkv/.mpg/.rmvb/.vob";
    /**
     * htmlSuffix is joined into the filepack filter and into isSupportedFile, but not into the
     * fileread filter.
     */
    public static String htmlSuffix = "." + "html";
    /**
     * unzipfile in getSuffixByName returns this whole list, .ZIP included. The one-letter entry
     * ".z" means a bare "z" or "7z" passed to a contains test against this string matches too.
     */
    public static String archiveSuffixes = "." + "zip/.rar/.arj/.gz/.z/.7z/.br";
    /**
     * compressedSuffixes is archiveSuffixes without .zip, so isCompressedSuffix is false for zip.
     */
    public static String compressedSuffixes = "." + "rar/.arj/.gz/.z/.7z/.br";


    /* ===== 子工具与图标 ===== */
    public String[] pdfToolTitles = {"PDF转Word", "PDF转Excel", "PDF转PPT",
            "PDF转Html", "PDF转图片", "PDF转TXT", "PDF拆分", "PDF压缩",
            "PDF解密", "PDF图片获取", "PDF旋转", "PDF转CAD"
    };
    /**
     * Parallel to pdfToolTitles. buildToolList loops over the title array's length and reads the
     * icon at the same index, so both arrays must keep the same length and order. If there are
     * more titles than icons the loop throws ArrayIndexOutOfBoundsException, and extra icons are
     * never shown. The same pairing rule holds for every *ToolTitles and *ToolIcons pair below.
     */
    public int[] pdfToolIcons = {
            R.drawable.pdftoword2,
            R.drawable.pdftoexcel2,
            R.drawable.pdftoppt2,
            R.drawable.pdftohtml2,
            R.drawable.pdftoimage2,
            R.drawable.pdftotxt2,
            R.drawable.pdfsplit2,
            R.drawable.pdfcompress2,
            R.drawable.pdfdecode2,
            R.drawable.pdfgetimage2,
            R.drawable.pdfxuanzhuan2,
            R.drawable.pdftocad2
    };


    /**
     * In openToolActivity, Word转PDF starts PdfToWordActivity, Word转图片 starts PdfToImageActivity
     * and Word压缩 starts PdfCompressActivity.
     */
    public String[] wordToolTitles = {"Word转PDF", "Word转图片", "Word压缩"};
    public int[] wordToolIcons = new int[]{
            R.drawable.wordtopdf2,
            R.drawable.wordtoimage2,
            R.drawable.wordcompress2
    };

    /**
     * Only files whose extension contains "WPS" get this list. Its single tool starts
     * PdfToWordActivity with the type code wpstopdf.
     */
    public String[] wpsToolTitles = {"WPS转PDF"};
    public int[] wpsToolIcons = new int[]{
            R.drawable.wpstopdf_tool
    };

    /**
     * Excel转PDF goes to PdfToWordActivity and Excel转图片 to PdfToImageActivity. Both labels have
     * type codes in getTypeCode.
     */
    public String[] excelToolTitles = {"Excel转PDF", "Excel转图片"};
    public int[] excelToolIcons = new int[]{
            R.drawable.exceltopdf2,
            R.drawable.exceltoimage2
    };

    /**
     * PPT转PDF, PPT转图片 and PPT压缩 are routed like their Word counterparts: PdfToWordActivity,
     * PdfToImageActivity and PdfCompressActivity.
     */
    public String[] pptToolTitles = {"PPT转PDF", "PPT转图片", "PPT压缩"};
    public int[] pptToolIcons = new int[]{
            R.drawable.ppttopdf2,
            R.drawable.ppttoimage2,
            R.drawable.pptcompress2
    };

    public String[] txtToolTitles = {"TXT转PDF"};
    public int[] txtToolIcons = new int[]{
            R.drawable.txttopdf2
    };

    /**
     * All three ebook labels start PdfToWordActivity, and the type code getTypeCode returns for
     * each label tells them apart.
     */
    public String[] ebookToolTitles = {"转成PDF", "转成TXT", "转成Word"};
    public int[] ebookToolIcons = new int[]{
            R.drawable.booktopdf2,
            R.drawable.booktotxt2,
            R.drawable.booktoword2
    };

    /**
     * CAD转PDF and CAD转DWF start PdfToWordActivity. CAD转图片 and CAD版本转换 start CadToImageActivity,
     * which always receives an empty password.
     */
    public String[] cadToolTitles = {"CAD转PDF", "CAD版本转换", "CAD转图片", "CAD转DWF"};
    public int[] cadToolIcons = new int[]{
            R.drawable.cadtopdf2,
            R.drawable.cadversion2,
            R.drawable.cadtoimage2,
            R.drawable.cadtodwf2
    };

    /**
     * OFD转图片 has no entry in getTypeCode, so it would get "", but its launch branch in
     * openToolActivity sends no "type" extra at all. OFD转PDF maps to ofd2pdf.
     */
    public String[] ofdToolTitles = {"OFD转图片", "OFD转PDF"};
    public int[] ofdToolIcons = new int[]{
            R.drawable.ofdtoimage_icon,
            R.drawable.ofdtopdf_tool
    };
    /**
     * RAW转图片 maps to the type code raf2img and starts ImageGeShiActivity.
     */
    public String[] rawToolTitles = {"RAW转图片"};
    public int[] rawToolIcons = new int[]{
            R.drawable.rawtoimage_tool
    };


    /**
     * HEIC转图片 maps to heic2img and, like the RAW and TIF tools, starts ImageGeShiActivity.
     */
    public String[] heicToolTitles = {"HEIC转图片"};
    public int[] heicToolIcons = new int[]{
            R.drawable.heictoimage_tool
    };

    /**
     * buildToolList offers this list for any extension containing "TIF", so both tif and tiff
     * files get it, even though getSuffixByName's tiff2img filter is only ".TIF".
     */
    public String[] tifToolTitles = {"TIF转图片"};
    public int[] tifToolIcons = new int[]{
            R.drawable.tiftoimage_tool
    };

    /**
     * GIF转图片 is the only label that openToolActivity sends to ImageToPdfActivity, with "data" as a
     * one-element JSON array.
     */
    public String[] gifToolTitles = {"GIF转图片"};
    public int[] gifToolIcons = new int[]{
            R.drawable.giftoimage_tool
    };

    /**
     * buildToolList offers this tool only to extensions containing "zip"; other archive types get
     * an empty list there.
     */
    public String[] zipToolTitles = {"解压文件"};
    /**
     * The zip tool reuses the zip_pack_tool drawable that getToolMenuInfo uses for ZIP压缩.
     */
    public int[] zipToolIcons = new int[]{
            R.drawable.zip_pack_tool
    };


    /**
     * Maps a type code to the upper-case, slash-separated suffix filter for that tool's input
     * files. An unknown code returns "", and a null code throws, as a switch on a null String
     * does.
     */
    public String getSuffixByName(String name) {
        // The switch compares exactly and every case is a lower-case code, so "PDFTOWORD" returns
        // "". Worked example: "cadtopdf" falls into the CAD group and returns ".dwg/.dxf"
        // upper-cased, ".DWG/.DXF". Several codes the menu methods produce have no case and return
        // "": imagetopdf, imagecompress, giftoimage, webptoimage, imagesize, imagecrop, pdfcode,
        // excelcompress and weizhi.
        switch (name) {
            case "pdftoword":
            case "pdftoexcel":
            case "pdftoppt":
            case "pdftohtml":
            case "pdftoimage":
            case "pdftotxt":
            case "pdfmerge":
            case "pdfsplit":
            case "pdfcompress":
            case "pdftocad":
            case "pdfrotate":
            case "pdfgetimage":
            case "pdfdecode":
            case "pdfsign":
            case "pdfdelsign":
                // Every PDF operation accepts only ".PDF".
                return pdfSuffix.toUpperCase();
            case "wordcompress":
            case "wordmerge":
            case "wordtopdf":
            case "wordtoimage":
                return wordSuffixes.toUpperCase();
            // The ebook conversions drop the target format from the accepted inputs: booktopdf
            // omits .pdf, booktotxt omits .txt and booktoword omits .docx. bookgeshi takes the
            // full ebookSuffixes list.
            case "booktopdf":
                return ".epub/.mobi/.txt/.docx".toUpperCase();
            case "ppttoimage":
            case "pptcompress":
            case "pptmerge":
            case "ppttopdf":
                return pptSuffixes.toUpperCase();
            case "exceltopdf":
            case "exceltoimage":
            case "excelmerge":
                return excelSuffixes.toUpperCase();
            case "txttopdf":
                return txtSuffix.toUpperCase();
            case "cadtopdf":
            case "cadtodwf":
            case "cadtoimage":
            case "cadversion":
                return cadVectorSuffixes.toUpperCase();

            case "cadlocallist":
                return cadSuffixes.toUpperCase();
            case "booktotxt":
                return ".epub/.mobi/.pdf/.docx".toUpperCase();
            case "booktoword":
                return ".epub/.mobi/.txt/.pdf".toUpperCase();
            case "bookgeshi":
                return ebookSuffixes.toUpperCase();
            case "ofd2img":
                // OFD has no suffix field of its own, so both OFD codes return the literal;
                // getToolIcon tests the same literal separately.
                return ".ofd".toUpperCase();
            case "ofd2pdf":
                return ".ofd".toUpperCase();
            case "heic2img":
                return ".heic".toUpperCase();
            case "tiff2img":
                return ".tif".toUpperCase();
            // imagegeshi returns the same ".TIF" as tiff2img, because getMenuInfo, getToolMenuInfo
            // and getTypeCode all map "TIF转图片" to the type code imagegeshi.
            case "imagegeshi":
                return ".tif".toUpperCase();
            case "raf2img":
                // Returns ".RAF/.DNG/.CR2", so this filter accepts raf and dng files as well as
                // cr2.
                return rawSuffixes.toUpperCase();
            // These two are already upper-case literals, so no conversion is applied.
            case "wpstopdf":
                return ".WPS";
            case "xpstopdf":
                return ".XPS";
            case "videocompress":
                return videoSuffixes.toUpperCase();
            case "unzipfile":
                // The archive filter includes .ZIP, unlike compressedSuffixes, which
                // isCompressedSuffix uses.
                return archiveSuffixes.toUpperCase();


            // The lists are joined in this order, giving
            // ".PDF/.DOC/.DOCX/.WPS/.PPT/.PPTX/.DPS/.XLS/.XLSX/.ET/.EPUB/.TXT".
            case "fileread":
                return ("" + pdfSuffix + "/" + wordSuffixes + "/" + pptSuffixes + "/" + excelSuffixes + "/" + ".epub/.txt").toUpperCase();
            // This is the same join plus the image, video, html and CAD lists, with ".EPUB/.TXT"
            // at the end.
            case "filepack":
                return ("" + pdfSuffix + "/" + wordSuffixes + "/" + pptSuffixes + "/" + excelSuffixes + "/" + imageSuffixes + "/" + videoSuffixes + "/" + htmlSuffix + "/" + cadSuffixes + "/" + ".epub/.txt").toUpperCase();
            default:
                return "";
        }
    }



    /**
     * Picks a file-type icon. iconType 1 selects the first style; any other value selects the
     * second. The test is whether fileFormat is contained in a suffix string, so it works with or
     * without the dot and in any case: "docx" and ".DOCX" both get the Word icon. The first
     * matching branch wins, so branch order settles overlaps. An empty fileFormat matches the
     * first branch, and a null one throws.
     */
    public Drawable getToolIcon(Context context, String fileFormat, int iconType) {
        // Every branch of the if-chain below, the final else included, assigns toolIcon, so it is
        // always set before the drawable is loaded.
        int toolIcon;
        // OFD uses the same icon for both values of iconType.
        if (".ofd".toUpperCase().contains(fileFormat.toUpperCase())) {
            toolIcon = R.drawable.ofdtopdf3;
        } else if (rawSuffixes.toUpperCase().contains(fileFormat.toUpperCase())) {
            toolIcon = iconType == 1 ? R.drawable.jpg : R.drawable.jpg2;
        } else if (".raw".toUpperCase().contains(fileFormat.toUpperCase())) {
            toolIcon = iconType == 1 ? R.drawable.jpg : R.drawable.jpg2;
        } else if (".emf".toUpperCase().contains(fileFormat.toUpperCase())) {
            toolIcon = iconType == 1 ? R.drawable.jpg : R.drawable.emf_icon;
        } else if (".wmf".toUpperCase().contains(fileFormat.toUpperCase())) {
            toolIcon = iconType == 1 ? R.drawable.jpg : R.drawable.wmf_icon;
        } else if (".tif".toUpperCase().contains(fileFormat.toUpperCase())) {
            toolIcon = iconType == 1 ? R.drawable.jpg : R.drawable.tif_icon;
        } else if (pdfSuffix.toUpperCase().contains(fileFormat.toUpperCase())) {
            toolIcon = iconType == 1 ? R.drawable.pdf : R.drawable.pdf2;
        } else if (imageSuffixes.toUpperCase().contains(fileFormat.toUpperCase())) {
            toolIcon = iconType == 1 ? R.drawable.jpg : R.drawable.jpg2;
        } else if (wordSuffixes.toUpperCase().contains(fileFormat.toUpperCase())) {
            toolIcon = iconType == 1 ? R.drawable.word : R.drawable.word2;
        } else if (pptSuffixes.toUpperCase().contains(fileFormat.toUpperCase())) {
            toolIcon = iconType == 1 ? R.drawable.ppt : R.drawable.ppt2;
        } else if (excelSuffixes.toUpperCase().contains(fileFormat.toUpperCase())) {
            toolIcon = iconType == 1 ? R.drawable.excel : R.drawable.excel2;
        } else if (txtSuffix.toUpperCase().contains(fileFormat.toUpperCase())) {
            toolIcon = iconType == 1 ? R.drawable.txt : R.drawable.book2;
        } else if (ebookSuffixes.toUpperCase().contains(fileFormat.toUpperCase())) {
            toolIcon = iconType == 1 ? R.drawable.txt : R.drawable.book2;
        } else if (cadSuffixes.toUpperCase().contains(fileFormat.toUpperCase())) {
            toolIcon = iconType == 1 ? R.drawable.cad : R.drawable.cad2;
        } else if (videoSuffixes.toUpperCase().contains(fileFormat.toUpperCase()) || ".ts".toUpperCase().contains(fileFormat.toUpperCase()) || ".mpeg".toUpperCase().contains(fileFormat.toUpperCase())) {
            toolIcon = iconType == 1 ? R.drawable.video : R.drawable.video2;
        } else if (htmlSuffix.toUpperCase().contains(fileFormat.toUpperCase())) {
            // HTML uses weizhi2 in the second style, the same icon as an unknown format.
            toolIcon = iconType == 1 ? R.drawable.html : R.drawable.weizhi2;
        } else if (archiveSuffixes.toUpperCase().contains(fileFormat.toUpperCase())) {
            // Any extension contained in the archive list lands here, for example "7z", "gz" or
            // "rar", giving yasuo or yasuo2.
            toolIcon = iconType == 1 ? R.drawable.yasuo : R.drawable.yasuo2;
        } else {
            toolIcon = iconType == 1 ? R.drawable.weizhi : R.drawable.weizhi2;
        }
        // The resource id chosen above is resolved through the given context; the method itself
        // holds no cache of drawables.
        return ContextCompat.getDrawable(context, toolIcon);
    }


    /**
     * Returns "word", "excel" or "ppt" for the extension of pathOrName, or "" if none fits. The
     * lists are tried in that order and the first hit wins. A hit means a list entry contains the
     * extension: "xlsx" matches ".XLSX", and "wps" matches ".WPS" and counts as word. Every entry
     * contains the empty string, so a name with an empty extension yields "word".
     */
    public final String getFileCategory(String pathOrName) {
        // Splitting gives entries that keep their leading dot, e.g. [".doc", ".docx", ".wps"].
        // Each entry is then tested on its own, unlike the whole-string tests in getToolIcon.
        String[] wordList = wordSuffixes.split("/");
        String[] excelList = excelSuffixes.split("/");
        String[] pptList = pptSuffixes.split("/");

        String suffix = "";
        // FileFormatUtil.getFileType runs again for every entry, up to nine times per call.
        // Example: for "report.docx" the first entry ".DOC" does not contain "DOCX", but ".DOCX"
        // does, so the result is "word".
        for (String item : wordList) {
            if (item.toUpperCase().contains(FileFormatUtil.getFileType(pathOrName).toUpperCase())) {
                suffix = "word";
                break;
            }
        }


        // The isEmpty guard keeps a later list from overwriting a match found in an earlier one.
        if (TextUtils.isEmpty(suffix)) {
            // Example: "sheet.xlsx" misses all three Word entries, then ".XLS" does not contain
            // "XLSX" but ".XLSX" does, giving "excel". "et" matches ".ET" here.
            for (String item : excelList) {
                if (item.toUpperCase().contains(FileFormatUtil.getFileType(pathOrName).toUpperCase())) {
                    suffix = "excel";
                    break;
                }
            }
        }


        if (TextUtils.isEmpty(suffix)) {
            // Reached only when neither office list matched. "pptx" matches ".PPTX" and "dps"
            // matches ".DPS", both giving "ppt".
            for (String item : pptList) {
                if (item.toUpperCase().contains(FileFormatUtil.getFileType(pathOrName).toUpperCase())) {
                    suffix = "ppt";
                    break;
                }
            }
        }
        // The result is "" when no entry of the three lists contains the extension, e.g. "pdf" or
        // "jpg".
        return suffix;
    }

    /**
     * Returns a raw List of ImageTextBean with the tools for the file's type. The tool whose title
     * equals excludeTitle is left out; the comparison is exact and case-sensitive, and a null
     * excludeTitle removes nothing. Only the first matching branch runs. An extension that fits no
     * branch gives an empty list.
     */
    public List buildToolList(String excludeTitle, String pathOrName) {
        // Each element is an ImageTextBean whose title is the label and whose url holds the
        // drawable resource id from the matching icon array, not a web address.
        List toolList = new ArrayList<>();
        // Branch order matters. The WPS test has to come before getFileCategory, because .wps is
        // in wordSuffixes and would otherwise get the Word tools. Extension tests use contains on
        // the upper-cased extension, so "tiff" falls into the TIF branch. An empty extension
        // reaches the Word branch, since getFileCategory returns "word" for it.
        if (FileFormatUtil.getFileType(pathOrName).toUpperCase().contains("PDF")) {
            // Worked example: for "a.pdf" with excludeTitle "PDF转Word", the loop skips index 0 and
            // adds the other 11 PDF tools, keeping their array order.
            for (int index = 0; index < pdfToolTitles.length; index++) {
                if (!pdfToolTitles[index].equals(excludeTitle)) {
                    ImageTextBean tool = new ImageTextBean();
                    tool.setTitle(pdfToolTitles[index]);
                    tool.setUrl(pdfToolIcons[index]);
                    toolList.add(tool);
                }
            }
        }
        // WPS文件操作
        else if (FileFormatUtil.getFileType(pathOrName).toUpperCase().contains("WPS")) {
            for (int index = 0; index < wpsToolTitles.length; index++) {
                if (!wpsToolTitles[index].equals(excludeTitle)) {
                    ImageTextBean tool = new ImageTextBean();
                    tool.setTitle(wpsToolTitles[index]);
                    tool.setUrl(wpsToolIcons[index]);
                    toolList.add(tool);
                }
            }
        }
        // Word文件操作
        else if (getFileCategory(pathOrName).equals("word")) {
            for (int index = 0; index < wordToolTitles.length; index++) {
                if (!wordToolTitles[index].equals(excludeTitle)) {
                    ImageTextBean tool = new ImageTextBean();
                    tool.setTitle(wordToolTitles[index]);
                    tool.setUrl(wordToolIcons[index]);
                    toolList.add(tool);
                }
            }
        }
        // Excel文件操作
        else if (getFileCategory(pathOrName).equals("excel")) {
            for (int index = 0; index < excelToolTitles.length; index++) {
                if (!excelToolTitles[index].equals(excludeTitle)) {
                    ImageTextBean tool = new ImageTextBean();
                    tool.setTitle(excelToolTitles[index]);
                    tool.setUrl(excelToolIcons[index]);
                    toolList.add(tool);
                }
            }
        }
        // PPT文件操作
        else if (getFileCategory(pathOrName).equals("ppt")) {
            for (int index = 0; index < pptToolTitles.length; index++) {
                if (!pptToolTitles[index].equals(excludeTitle)) {
                    ImageTextBean tool = new ImageTextBean();
                    tool.setTitle(pptToolTitles[index]);
                    tool.setUrl(pptToolIcons[index]);
                    toolList.add(tool);
                }
            }
        }
        // TXT文件操作
        else if (FileFormatUtil.getFileType(pathOrName).toUpperCase().contains("TXT")) {
            for (int index = 0; index < txtToolTitles.length; index++) {
                if (!txtToolTitles[index].equals(excludeTitle)) {
                    ImageTextBean tool = new ImageTextBean();
                    tool.setTitle(txtToolTitles[index]);
                    tool.setUrl(txtToolIcons[index]);
                    toolList.add(tool);
                }
            }
        }
        // 电子书文件操作
        else if (FileFormatUtil.getFileType(pathOrName).toUpperCase().contains("epub".toUpperCase()) ||
                FileFormatUtil.getFileType(pathOrName).toUpperCase().contains("mobi".toUpperCase()) ||
                FileFormatUtil.getFileType(pathOrName).toUpperCase().contains("azw3".toUpperCase())) {
            for (int index = 0; index < ebookToolTitles.length; index++) {
                if (!ebookToolTitles[index].equals(excludeTitle)) {
                    ImageTextBean tool = new ImageTextBean();
                    tool.setTitle(ebookToolTitles[index]);
                    tool.setUrl(ebookToolIcons[index]);
                    toolList.add(tool);
                }
            }
        }
        // CAD文件操作
        else if (FileFormatUtil.getFileType(pathOrName).toUpperCase().contains("dwg".toUpperCase()) ||
                FileFormatUtil.getFileType(pathOrName).toUpperCase().contains("dxf".toUpperCase())) {
            for (int index = 0; index < cadToolTitles.length; index++) {
                if (!cadToolTitles[index].equals(excludeTitle)) {
                    ImageTextBean tool = new ImageTextBean();
                    tool.setTitle(cadToolTitles[index]);
                    tool.setUrl(cadToolIcons[index]);
                    toolList.add(tool);
                }
            }
        }
        // OFD文件操作
        else if (FileFormatUtil.getFileType(pathOrName).toUpperCase().contains("ofd".toUpperCase())) {
            for (int index = 0; index < ofdToolTitles.length; index++) {
                if (!ofdToolTitles[index].equals(excludeTitle)) {
                    ImageTextBean tool = new ImageTextBean();
                    tool.setTitle(ofdToolTitles[index]);
                    tool.setUrl(ofdToolIcons[index]);
                    toolList.add(tool);
                }
            }
        }
        // CR2文件操作
        else if (FileFormatUtil.getFileType(pathOrName).toUpperCase().contains("cr2".toUpperCase())) {
            // Only extensions containing "cr2" reach the RAW tool. raf and dng, although in
            // rawSuffixes, fall through to an empty list here.
            for (int index = 0; index < rawToolTitles.length; index++) {
                if (!rawToolTitles[index].equals(excludeTitle)) {
                    ImageTextBean tool = new ImageTextBean();
                    tool.setTitle(rawToolTitles[index]);
                    tool.setUrl(rawToolIcons[index]);
                    toolList.add(tool);
                }
            }
        }
        // HEIC文件操作
        else if (FileFormatUtil.getFileType(pathOrName).toUpperCase().contains("heic".toUpperCase())) {
            for (int index = 0; index < heicToolTitles.length; index++) {
                if (!heicToolTitles[index].equals(excludeTitle)) {
                    ImageTextBean tool = new ImageTextBean();
                    tool.setTitle(heicToolTitles[index]);
                    tool.setUrl(heicToolIcons[index]);
                    toolList.add(tool);
                }
            }
        }
        // TIF文件操作
        else if (FileFormatUtil.getFileType(pathOrName).toUpperCase().contains("tif".toUpperCase())) {
            for (int index = 0; index < tifToolTitles.length; index++) {
                if (!tifToolTitles[index].equals(excludeTitle)) {
                    ImageTextBean tool = new ImageTextBean();
                    tool.setTitle(tifToolTitles[index]);
                    tool.setUrl(tifToolIcons[index]);
                    toolList.add(tool);
                }
            }
        }
        // GIF文件操作
        else if (FileFormatUtil.getFileType(pathOrName).toUpperCase().contains("gif".toUpperCase())) {
            for (int index = 0; index < gifToolTitles.length; index++) {
                if (!gifToolTitles[index].equals(excludeTitle)) {
                    ImageTextBean tool = new ImageTextBean();
                    tool.setTitle(gifToolTitles[index]);
                    tool.setUrl(gifToolIcons[index]);
                    toolList.add(tool);
                }
            }
        }
        // ZIP文件操作
        else if (FileFormatUtil.getFileType(pathOrName).toUpperCase().contains("zip".toUpperCase())) {
            for (int index = 0; index < zipToolTitles.length; index++) {
                if (!zipToolTitles[index].equals(excludeTitle)) {
                    ImageTextBean tool = new ImageTextBean();
                    tool.setTitle(zipToolTitles[index]);
                    tool.setUrl(zipToolIcons[index]);
                    toolList.add(tool);
                }
            }
        }
        return toolList;
    }


    /**
     * Maps a tool label to a MenuInforBean with display name, type code and icon. The switch runs
     * on title.toUpperCase(), so ASCII letters in the label match in any case. For the same reason
     * every case label must be written in upper case: "PDF转Html" arrives as "PDF转HTML". An unknown
     * label gets weizhi3, type "weizhi" and the title exactly as given. A null title throws.
     */
    public MenuInforBean getMenuInfo(Context context, String title) {
        // These defaults survive in cases that don't overwrite them. HEIC转图片, 图片尺寸 and 图片裁剪 keep
        // heic_icon_s, and the CAD版本转换 case relies on the default name.
        int iconResId = R.drawable.heic_icon_s;
        String icon_name = "CAD版本转换";
        String type = "";
        // The bean is created up front but filled only after the switch, from the three locals, so
        // each case has to leave those locals in their final state.
        MenuInforBean menuInforBean = new MenuInforBean();
        // Worked example: "pdf转word" upper-cases to "PDF转WORD" and yields icon pdftoword2, type
        // pdftoword and the display name "PDF转Word". Chinese characters pass through toUpperCase
        // unchanged, so only the Latin letters need to match case-insensitively.
        switch (title.toUpperCase()) {
            case "CAD转PDF":
                iconResId = R.drawable.cadtopdf2;
                type = "cadtopdf";
                icon_name = "CAD转PDF";
                break;
            case "CAD转DWF":
                iconResId = R.drawable.cadtodwf2;
                type = "cadtodwf";
                icon_name = "CAD转DWF";
                break;
            case "CAD转图片":
                iconResId = R.drawable.cadtoimage2;
                type = "cadtoimage";
                icon_name = "CAD转图片";
                break;
            case "OFD转PDF":
                iconResId = R.drawable.ofdtopdf;
                type = "ofd2pdf";
                icon_name = "OFD转PDF";
                break;
            case "TXT转PDF":
                iconResId = R.drawable.txttopdf2;
                type = "txttopdf";
                icon_name = "TXT转PDF";
                break;
            case "PPT转图片":
                iconResId = R.drawable.ppttoimage2;
                type = "ppttoimage";
                icon_name = "PPT转图片";
                break;
            case "PPT转PDF":
                iconResId = R.drawable.ppttopdf2;
                type = "ppttopdf";
                icon_name = "PPT转PDF";
                break;
            case "HEIC转图片":
                icon_name = "HEIC转图片";
                type = "heic2img";
                break;
            case "WORD转图片":
                iconResId = R.drawable.wordtoimage2;
                type = "wordtoimage";
                icon_name = "Word转图片";
                break;
            case "WORD转PDF":
                iconResId = R.drawable.wordtopdf2;
                icon_name = "Word转PDF";
                type = "wordtopdf";
                break;
            case "RAW转图片":
                iconResId = R.drawable.rawtoimage;
                icon_name = "RAW转图片";
                type = "raf2img";
                break;
            case "PDF转图片":
                iconResId = R.drawable.pdftoimage2;
                icon_name = "PDF转图片";
                type = "pdftoimage";
                break;
            case "EXCEL转PDF":
                iconResId = R.drawable.exceltopdf2;
                icon_name = "Excel转PDF";
                type = "exceltopdf";
                break;
            case "EXCEL转图片":
                iconResId = R.drawable.exceltoimage2;
                icon_name = "Excel转图片";
                type = "exceltoimage";
                break;
            case "TIF转图片":
                iconResId = R.drawable.tiftoimage;
                icon_name = "TIF转图片";
                // TIF转图片 shares the type code imagegeshi with 图片格式转换.
                type = "imagegeshi";
                break;
            // The input label is 电子书转WORD, but the name written out is 转成Word. That is the label
            // ebookToolTitles and getTypeCode use.
            case "电子书转WORD":
                iconResId = R.drawable.booktoword2;
                icon_name = "转成Word";
                type = "booktoword";
                break;
            case "电子书转PDF":
                iconResId = R.drawable.booktopdf2;
                icon_name = "转成PDF";
                type = "booktopdf";
                break;
            case "电子书转TXT":
                iconResId = R.drawable.booktotxt2;
                icon_name = "转成TXT";
                type = "booktotxt";
                break;
            case "XPS转PDF":
                iconResId = R.drawable.xpstopdf2;
                icon_name = "XPS转PDF";
                type = "xpstopdf";
                break;
            case "GIF转图片":
                iconResId = R.drawable.giftoimage;
                icon_name = "GIF转图片";
                type = "giftoimage";
                break;
            case "WPS转PDF":
                iconResId = R.drawable.wpstopdf2;
                icon_name = "WPS转PDF";
                type = "wpstopdf";
                break;
            case "WORD合并":
                iconResId = R.drawable.wordmerge2;
                icon_name = "Word合并";
                type = "wordmerge";
                break;
            case "WORD压缩":
                iconResId = R.drawable.wordcompress2;
                icon_name = "Word压缩";
                type = "wordcompress";
                break;
            case "PPT压缩":
                iconResId = R.drawable.pptcompress2;
                icon_name = "PPT压缩";
                type = "pptcompress";
                break;
            case "EXCEL合并":
                iconResId = R.drawable.excelmerge2;
                icon_name = "Excel合并";
                type = "excelmerge";
                break;
            case "PPT合并":
                iconResId = R.drawable.pptmerge2;
                icon_name = "PPT合并";
                type = "pptmerge";
                break;
            // ZIP压缩 maps to the type code filepack, whose filter in getSuffixByName covers PDF,
            // office, image, video, HTML, CAD and ebook files.
            case "ZIP压缩":
                iconResId = R.drawable.zip_pack_icon;
                icon_name = "ZIP压缩";
                type = "filepack";
                break;
            // 文档阅读 maps to fileread, whose filter is the PDF, office, EPUB and TXT list without
            // images or HTML.
            case "文档阅读":
                iconResId = R.drawable.readword2;
                icon_name = "文档阅读";
                type = "fileread";
                break;
            case "PDF合并":
                iconResId = R.drawable.pdfmerge2;
                icon_name = "PDF合并";
                type = "pdfmerge";
                break;
            case "PDF转PPT":
                icon_name = "PDF转PPT";
                iconResId = R.drawable.pdftoppt2;
                type = "pdftoppt";
                break;
            case "PDF转HTML":
                icon_name = "PDF转Html";
                iconResId = R.drawable.pdftohtml2;
                type = "pdftohtml";
                break;
            // Both spellings map to pdfsplit and are shown as PDF拆分.
            case "PDF分割":
            case "PDF拆分":
                icon_name = "PDF拆分";
                iconResId = R.drawable.pdfsplit2;
                type = "pdfsplit";
                break;
            case "PDF转CAD":
                icon_name = "PDF转CAD";
                iconResId = R.drawable.pdftocad2;
                type = "pdftocad";
                break;
            case "PDF压缩":
                icon_name = "PDF压缩";
                iconResId = R.drawable.pdfcompress2;
                type = "pdfcompress";
                break;
            case "PDF转TXT":
                icon_name = "PDF转TXT";
                iconResId = R.drawable.pdftotxt2;
                type = "pdftotxt";
                break;
            case "PDF转EXCEL":
                icon_name = "PDF转Excel";
                iconResId = R.drawable.pdftoexcel2;
                type = "pdftoexcel";
                break;
            case "PDF图片获取":
                icon_name = "PDF图片获取";
                iconResId = R.drawable.pdfgetimage2;
                type = "pdfgetimage";
                break;
            case "PDF旋转":
                icon_name = "PDF旋转";
                iconResId = R.drawable.pdfxuanzhuan2;
                type = "pdfrotate";
                break;
            case "PDF转WORD":
                icon_name = "PDF转Word";
                iconResId = R.drawable.pdftoword2;
                type = "pdftoword";
                break;
            case "PDF删减水印":
                icon_name = "PDF删减水印";
                iconResId = R.drawable.delsign;
                type = "pdfdelsign";
                break;
            // The label PDF密码解除 is shown as PDF解密, the title used in pdfToolTitles and
            // getTypeCode.
            case "PDF密码解除":
                icon_name = "PDF解密";
                iconResId = R.drawable.pdfdecode2;
                type = "pdfdecode";
                break;
            // Both watermark tools, PDF添加水印 and PDF删减水印, use their own drawables (addsign and
            // delsign) in this icon set.
            case "PDF添加水印":
                icon_name = "PDF添加水印";
                iconResId = R.drawable.addsign;
                type = "pdfsign";
                break;
            case "视频压缩":
                icon_name = "视频压缩";
                iconResId = R.drawable.videocompress2;
                type = "videocompress";
                break;
            case "图片转PDF":
                icon_name = "图片转PDF";
                iconResId = R.drawable.imagetopdf2;
                type = "imagetopdf";
                break;
            case "图片尺寸":
                icon_name = "图片尺寸";
                type = "imagesize";
                break;
            case "图片压缩":
                icon_name = "图片压缩";
                iconResId = R.drawable.imagecompress2;
                type = "imagecompress";
                break;
            case "图片裁剪":
                icon_name = "图片裁剪";
                type = "imagecrop";
                break;
            case "解压文件":
                icon_name = "解压文件";
                iconResId = R.drawable.yasuo3;
                type = "unzipfile";
                break;
            case "图片格式转换":
                icon_name = "图片格式转换";
                iconResId = R.drawable.imageformat2;
                type = "imagegeshi";
                break;
            // webptoimage has no case in getSuffixByName, so a caller asking for that tool's
            // filter gets "".
            case "WEBP转图片":
                icon_name = "WEBP转图片";
                iconResId = R.drawable.webptoimage;
                type = "webptoimage";
                break;
            case "CAD版本转换":
                iconResId = R.drawable.cadversion2;
                type = "cadversion";
                break;
            case "OFD转图片":
                iconResId = R.drawable.ofdtoimage_icon;
                type = "ofd2img";
                icon_name = "OFD转图片";
                break;
            default:
                // The default writes the caller's title unchanged, not upper-cased, as the name,
                // so the unknown label is shown exactly as it came in.
                iconResId = R.drawable.weizhi3;
                type = "weizhi";
                icon_name = title;
                break;
        }
        // Name, type and drawable are set in this order from the values the switch left; the
        // switch is the only place that decides them.
        menuInforBean.setName(icon_name);
        menuInforBean.setType(type);
        Drawable icon = ContextCompat.getDrawable(context, iconResId);
        menuInforBean.setDrawable(icon);
        return menuInforBean;
    }

    /**
     * Same contract as getMenuInfo: upper-cased switch, default weizhi3 with type "weizhi", null
     * throws. The label set differs, though. The ebook tools are keyed by 转成PDF, 转成TXT and 转成WORD,
     * and decryption by PDF解密. Labels such as HEIC转图片, 图片尺寸 or ZIP压缩 fall to the default here, and
     * several PDF tools use the icon_pdf_* drawables.
     */
    public MenuInforBean getMenuInfoByHash(Context context, String title) {
        // Cases that set no icon keep weizhi3: RAW转图片, TIF转图片, WEBP转图片 and GIF转图片.
        int iconResId = R.drawable.weizhi3;
        // Every case below, the default included, assigns str and type, so these starting values
        // never reach the bean; only iconResId's default is used.
        String str = "CAD版本转换";
        String type = "";
        MenuInforBean menuInforBean = new MenuInforBean();
        // Worked example: "转成Word" upper-cases to "转成WORD", which is why the case below is written
        // that way; it returns booktoword2, booktoword and the name "转成Word".
        switch (title.toUpperCase()) {
            case "CAD版本转换":
                iconResId = R.drawable.cadversion2;
                type = "cadversion";
                str = "CAD版本转换";
                break;
            case "WORD转图片":
                iconResId = R.drawable.wordtoimage2;
                type = "wordtoimage";
                str = "Word转图片";
                break;
            case "CAD转DWF":
                iconResId = R.drawable.cadtodwf2;
                type = "cadtodwf";
                str = "CAD转DWF";
                break;
            case "CAD转PDF":
                // CAD转PDF and PDF转CAD both use icon_pdf_cad in this set. The icon_pdf_* drawables
                // are likewise shared by PDF转图片 and 图片转PDF, PDF转TXT and TXT转PDF, PDF转PPT and
                // PPT转PDF, PDF转Word and Word转PDF, and PDF转Excel and Excel转PDF.
                iconResId = R.drawable.icon_pdf_cad;
                type = "cadtopdf";
                str = "CAD转PDF";
                break;
            case "OFD转图片":
                iconResId = R.drawable.ofdtoimage_icon;
                type = "ofd2img";
                str = "OFD转图片";
                break;
            case "PDF转图片":
                iconResId = R.drawable.icon_pdf_image;
                type = "pdftoimage";
                str = "PDF转图片";
                break;
            case "PPT转图片":
                iconResId = R.drawable.ppttoimage2;
                type = "ppttoimage";
                str = "PPT转图片";
                break;
            case "RAW转图片":
                type = "raf2img";
                str = "RAW转图片";
                break;
            case "TIF转图片":
                type = "imagegeshi";
                str = "TIF转图片";
                break;
            case "WORD合并":
                iconResId = R.drawable.wordmerge2;
                type = "wordmerge";
                str = "Word合并";
                break;
            case "WORD压缩":
                iconResId = R.drawable.wordcompress2;
                type = "wordcompress";
                str = "Word压缩";
                break;
            case "EXCEL转图片":
                iconResId = R.drawable.exceltoimage2;
                type = "exceltoimage";
                str = "Excel转图片";
                break;
            case "WPS转PDF":
                iconResId = R.drawable.wpstopdf2;
                type = "wpstopdf";
                str = "WPS转PDF";
                break;
            case "EXCEL合并":
                iconResId = R.drawable.excelmerge2;
                type = "excelmerge";
                str = "Excel合并";
                break;
            case "PDF转HTML":
                iconResId = R.drawable.pdftohtml2;
                type = "pdftohtml";
                str = "PDF转Html";
                break;
            case "PDF转WORD":
                iconResId = R.drawable.icon_pdf_word;
                type = "pdftoword";
                str = "PDF转Word";
                break;
            case "图片格式转换":
                iconResId = R.drawable.imageformat2;
                type = "imagegeshi";
                str = "图片格式转换";
                break;
            case "XPS转PDF":
                iconResId = R.drawable.xpstopdf2;
                type = "xpstopdf";
                str = "XPS转PDF";
                break;
            case "图片转PDF":
                iconResId = R.drawable.icon_pdf_image;
                type = "imagetopdf";
                str = "图片转PDF";
                break;
            case "PDF分割":
            case "PDF拆分":
                iconResId = R.drawable.icon_pdf_chaifen;
                type = "pdfsplit";
                str = "PDF拆分";
                break;
            case "PDF合并":
                iconResId = R.drawable.icon_pdf_merge;
                type = "pdfmerge";
                str = "PDF合并";
                break;
            case "PDF压缩":
                iconResId = R.drawable.icon_pdf_compress;
                type = "pdfcompress";
                str = "PDF压缩";
                break;
            case "PDF旋转":
                iconResId = R.drawable.icon_pdf_rotate;
                type = "pdfrotate";
                str = "PDF旋转";
                break;
            case "PPT合并":
                iconResId = R.drawable.pptmerge2;
                type = "pptmerge";
                str = "PPT合并";
                break;
            case "PPT压缩":
                iconResId = R.drawable.pptcompress2;
                type = "pptcompress";
                str = "PPT压缩";
                break;
            case "PDF解密":
                iconResId = R.drawable.icon_pdf_decrypt;
                type = "pdfdecode";
                str = "PDF解密";
                break;
            case "OFD转PDF":
                iconResId = R.drawable.ofdtopdf;
                type = "ofd2pdf";
                str = "OFD转PDF";
                break;
            case "转成PDF":
                iconResId = R.drawable.booktopdf2;
                type = "booktopdf";
                str = "转成PDF";
                break;
            case "转成TXT":
                iconResId = R.drawable.booktotxt2;
                type = "booktotxt";
                str = "转成TXT";
                break;
            case "转成WORD":
                iconResId = R.drawable.booktoword2;
                type = "booktoword";
                str = "转成Word";
                break;
            case "PDF转EXCEL":
                iconResId = R.drawable.icon_pdf_excel;
                type = "pdftoexcel";
                str = "PDF转Excel";
                break;
            case "PDF删减水印":
                iconResId = R.drawable.delsign;
                type = "pdfdelsign";
                str = "PDF删减水印";
                break;
            case "PDF图片获取":
                iconResId = R.drawable.icon_pdf_get_pic;
                type = "pdfgetimage";
                str = "PDF图片获取";
                break;
            case "图片压缩":
                iconResId = R.drawable.imagecompress2;
                type = "imagecompress";
                str = "图片压缩";
                break;
            // PDF增减水印 is an extra key for pdfsign and is shown as PDF添加水印.
            case "PDF增减水印":
                iconResId = R.drawable.icon_pdf_into_watermark;
                type = "pdfsign";
                str = "PDF添加水印";
                break;
            case "文档阅读":
                iconResId = R.drawable.icon_file_read;
                type = "fileread";
                str = "文档阅读";
                break;
            // PDF添加水印 and PDF增减水印 produce the same type and name but differ in icon: addsign here,
            // icon_pdf_into_watermark for the other key.
            case "PDF添加水印":
                iconResId = R.drawable.addsign;
                type = "pdfsign";
                str = "PDF添加水印";
                break;
            case "TXT转PDF":
                iconResId = R.drawable.icon_pdf_txt;
                type = "txttopdf";
                str = "TXT转PDF";
                break;
            case "EXCEL转PDF":
                iconResId = R.drawable.icon_pdf_excel;
                type = "exceltopdf";
                str = "Excel转PDF";
                break;
            case "解压文件":
                iconResId = R.drawable.yasuo3;
                type = "unzipfile";
                str = "解压文件";
                break;
            case "视频压缩":
                iconResId = R.drawable.videocompress2;
                type = "videocompress";
                str = "视频压缩";
                break;
            case "PDF转CAD":
                iconResId = R.drawable.icon_pdf_cad;
                type = "pdftocad";
                str = "PDF转CAD";
                break;
            case "PDF转PPT":
                iconResId = R.drawable.icon_pdf_ppt;
                type = "pdftoppt";
                str = "PDF转PPT";
                break;
            case "PDF转TXT":
                iconResId = R.drawable.icon_pdf_txt;
                type = "pdftotxt";
                str = "PDF转TXT";
                break;
            case "PPT转PDF":
                iconResId = R.drawable.icon_pdf_ppt;
                type = "ppttopdf";
                str = "PPT转PDF";
                break;
            case "WORD转PDF":
                iconResId = R.drawable.icon_pdf_word;
                type = "wordtopdf";
                str = "Word转PDF";
                break;
            case "WEBP转图片":
                type = "webptoimage";
                str = "WEBP转图片";
                break;
            case "CAD转图片":
                iconResId = R.drawable.cadtoimage2;
                type = "cadtoimage";
                str = "CAD转图片";
                break;
            case "GIF转图片":
                type = "giftoimage";
                str = "GIF转图片";
                break;
            // Same fallback as getMenuInfo: weizhi3, type "weizhi" and the title as given.
            default:
                iconResId = R.drawable.weizhi3;
                type = "weizhi";
                str = title;
                break;
        }
        menuInforBean.setName(str);
        menuInforBean.setType(type);
        menuInforBean.setDrawable(ContextCompat.getDrawable(context, iconResId));
        return menuInforBean;
    }

    /**
     * Same mapping with the *_tool icon set. The three locals have no initial values, so every
     * case must assign all of them or the method won't compile. A new case can't silently inherit
     * a default.
     */
    public MenuInforBean getToolMenuInfo(Context context, String title) {
        int iconResId;
        String iconName;
        String type;
        MenuInforBean menuInforBean = new MenuInforBean();
        // Worked example: "excel压缩" upper-cases to "EXCEL压缩" and yields excelcompress_tool, type
        // excelcompress and the name "Excel压缩"; that type code has no filter in getSuffixByName.
        switch (title.toUpperCase()) {
            case "CAD版本转换":
                iconResId = R.drawable.cadversion_tool;
                type = "cadversion";
                iconName = "CAD版本转换";
                break;
            case "WORD转图片":
                iconResId = R.drawable.wordtoimage_tool;
                iconName = "Word转图片";
                type = "wordtoimage";
                break;
            case "CAD转DWF":
                iconResId = R.drawable.cadtodwf_tool;
                type = "cadtodwf";
                iconName = "CAD转DWF";
                break;
            case "CAD转PDF":
                iconResId = R.drawable.cadtopdf_tool;
                type = "cadtopdf";
                iconName= "CAD转PDF";
                break;
            case "OFD转图片":
                iconResId = R.drawable.ofdtoimage_tool;
                type = "ofd2img";
                iconName = "OFD转图片";
                break;
            case "PDF转图片":
                iconResId = R.drawable.pdftoimage_tool;
                type = "pdftoimage";
                iconName = "PDF转图片";
                break;
            case "PPT转图片":
                iconResId = R.drawable.ppttoimage_tool;
                type = "ppttoimage";
                iconName = "PPT转图片";
                break;
            // The ebook tools are keyed by 电子书转PDF, 电子书转TXT and 电子书转WORD here, as in getMenuInfo,
            // and the output names are the 转成 labels. A title such as 转成PDF falls to the default
            // in this method.
            case "电子书转PDF":
                iconResId = R.drawable.booktopdf_tool;
                iconName = "转成PDF";
                type = "booktopdf";
                break;
            case "电子书转TXT":
                iconResId = R.drawable.booktotxt_tool;
                iconName = "转成TXT";
                type = "booktotxt";
                break;
            case "RAW转图片":
                iconResId = R.drawable.rawtoimage_tool;
                iconName = "RAW转图片";
                type = "raf2img";
                break;
            case "TIF转图片":
                iconResId = R.drawable.tiftoimage_tool;
                iconName = "TIF转图片";
                type = "imagegeshi";
                break;
            case "WORD合并":
                iconResId = R.drawable.wordmerge_tool;
                iconName = "Word合并";
                type = "wordmerge";
                break;
            case "WORD压缩":
                iconResId = R.drawable.wordcompress_tool;
                iconName = "Word压缩";
                type = "wordcompress";
                break;
            case "EXCEL转图片":
                iconResId = R.drawable.exceltoimage_tool;
                type = "exceltoimage";
                iconName = "Excel转图片";
                break;
            case "WPS转PDF":
                iconResId = R.drawable.wpstopdf_tool;
                iconName = "WPS转PDF";
                type = "wpstopdf";
                break;
            case "EXCEL合并":
                iconResId = R.drawable.excelmerge_tool;
                type = "excelmerge";
                iconName = "Excel合并";
                break;
            case "PDF转HTML":
                iconResId = R.drawable.pdftohtml_tool;
                type = "pdftohtml";
                iconName = "PDF转Html";
                break;
            case "PDF转WORD":
                iconResId = R.drawable.pdftoword_tool;
                type = "pdftoword";
                iconName = "PDF转Word";
                break;
            case "图片格式转换":
                iconResId = R.drawable.imageformat_tool;
                iconName = "图片格式转换";
                type = "imagegeshi";
                break;
            case "XPS转PDF":
                iconResId = R.drawable.xpstopdf_tool;
                type = "xpstopdf";
                iconName = "XPS转PDF";
                break;
            case "图片转PDF":
                iconResId = R.drawable.imagetopdf_tool;
                iconName = "图片转PDF";
                type = "imagetopdf";
                break;
            case "PDF分割":
            case "PDF拆分":
                iconResId = R.drawable.pdfsplit_tool;
                type = "pdfsplit";
                iconName = "PDF拆分";
                break;
            // The type code pdfcode appears only in this method.
            case "PDF加密":
                iconResId = R.drawable.pdfcode_tool;
                type = "pdfcode";
                iconName = "PDF加密";
                break;
            case "PDF合并":
                iconResId = R.drawable.pdfmerge_tool;
                type = "pdfmerge";
                iconName = "PDF合并";
                break;
            case "PDF压缩":
                iconResId = R.drawable.pdfcompress_tool;
                type = "pdfcompress";
                iconName = "PDF压缩";
                break;
            case "PDF旋转":
                iconResId = R.drawable.pdfxuanzhuan_tool;
                type = "pdfrotate";
                iconName = "PDF旋转";
                break;
            case "PPT合并":
                iconResId = R.drawable.pptmerge_tool;
                iconName = "PPT合并";
                type = "pptmerge";
                break;
            case "PPT压缩":
                iconResId = R.drawable.pptcompress_tool;
                iconName = "PPT压缩";
                type = "pptcompress";
                break;
            case "ZIP压缩":
                iconResId = R.drawable.zip_pack_tool;
                iconName = "ZIP压缩";
                type = "filepack";
                break;
            case "OFD转PDF":
                iconResId = R.drawable.ofdtopdf_tool;
                type = "ofd2pdf";
                iconName = "OFD转PDF";
                break;
            case "EXCEL压缩":
                iconResId = R.drawable.excelcompress_tool;
                type = "excelcompress";
                iconName = "Excel压缩";
                break;
            case "PDF转EXCEL":
                iconResId = R.drawable.pdftoexcel_tool;
                type = "pdftoexcel";
                iconName = "PDF转Excel";
                break;
            case "PDF删减水印":
                iconResId = R.drawable.delsign_tool;
                iconName = "PDF删减水印";
                type = "pdfdelsign";
                break;
            case "PDF图片获取":
                iconResId = R.drawable.pdfgetimage_tool;
                iconName = "PDF图片获取";
                type = "pdfgetimage";
                break;
            case "图片压缩":
                iconResId = R.drawable.imagecompress_tool;
                iconName = "图片压缩";
                type = "imagecompress";
                break;
            // 图片尺寸 and 图片裁剪 both use heic_icon_s.
            case "图片尺寸":
                iconName = "图片尺寸";
                iconResId = R.drawable.heic_icon_s;
                type = "imagesize";
                break;
            case "图片裁剪":
                iconName = "图片裁剪";
                iconResId = R.drawable.heic_icon_s;
                type = "imagecrop";
                break;
            // Decryption is keyed by PDF密码解除, as in getMenuInfo; PDF解密 itself falls to the default
            // here.
            case "PDF密码解除":
                iconResId = R.drawable.pdfdecode_tool;
                iconName = "PDF解密";
                type = "pdfdecode";
                break;
            case "文档阅读":
                iconResId = R.drawable.readword_tool;
                iconName = "文档阅读";
                type = "fileread";
                break;
            case "PDF添加水印":
                iconResId = R.drawable.addsign_tool;
                iconName = "PDF添加水印";
                type = "pdfsign";
                break;
            case "TXT转PDF":
                iconResId = R.drawable.txttopdf_tool;
                iconName = "TXT转PDF";
                type = "txttopdf";
                break;
            case "EXCEL转PDF":
                iconResId = R.drawable.exceltopdf_tool;
                type = "exceltopdf";
                iconName = "Excel转PDF";
                break;
            // 解压文件 uses jieya_tool in this set, while the other two menu methods use yasuo3.
            case "解压文件":
                iconResId = R.drawable.jieya_tool;
                iconName = "解压文件";
                type = "unzipfile";
                break;
            case "视频压缩":
                iconResId = R.drawable.videocompress_tool;
                iconName = "视频压缩";
                type = "videocompress";
                break;
            case "PDF转CAD":
                iconResId = R.drawable.pdftocad_tool;
                type = "pdftocad";
                iconName = "PDF转CAD";
                break;
            case "PDF转PPT":
                iconResId = R.drawable.pdftoppt_tool;
                type = "pdftoppt";
                iconName = "PDF转PPT";
                break;
            case "PDF转TXT":
                iconResId = R.drawable.pdftotxt_tool;
                iconName = "PDF转TXT";
                type = "pdftotxt";
                break;
            case "PPT转PDF":
                iconResId = R.drawable.ppttopdf_tool;
                iconName = "PPT转PDF";
                type = "ppttopdf";
                break;
            case "HEIC转图片":
                iconResId = R.drawable.heictoimage_tool;
                iconName = "HEIC转图片";
                type = "heic2img";
                break;
            case "WORD转PDF":
                iconResId = R.drawable.wordtopdf_tool;
                iconName = "Word转PDF";
                type = "wordtopdf";
                break;
            case "WEBP转图片":
                iconResId = R.drawable.webptoimage_tool;
                iconName = "WEBP转图片";
                type = "webptoimage";
                break;
            case "电子书转WORD":
                iconResId = R.drawable.booktoword_tool;
                iconName = "转成Word";
                type = "booktoword";
                break;
            case "CAD转图片":
                iconResId = R.drawable.cadtoimage_tool;
                type = "cadtoimage";
                iconName = "CAD转图片";
                break;
            case "GIF转图片":
                iconResId = R.drawable.giftoimage_tool;
                type = "giftoimage";
                iconName = "GIF转图片";
                break;
            // An unknown label gets weizhi3, type "weizhi" and the title exactly as passed in,
            // matching the other two menu methods.
            default:
                iconResId = R.drawable.weizhi3;
                type = "weizhi";
                iconName = title;
                break;
        }

        menuInforBean.setName(iconName);
        menuInforBean.setType(type);
        menuInforBean.setDrawable( ContextCompat.getDrawable(context, iconResId));
        return  menuInforBean;
    }

    /**
     * Maps an exact, case-sensitive display label, as it appears in the *ToolTitles arrays, to its
     * type code. The codes are the same ones the menu methods put in setType. Any other label
     * returns "", and null throws. openToolActivity passes the result as the "type" extra.
     */
    public final String getTypeCode(String label) {
        // Unlike the menu methods, this switch does not upper-case its input, so "PDF转WORD"
        // returns "" while "PDF转Word" returns "pdftoword". Labels that appear only in the menu
        // methods, such as Word合并, PDF合并 or 图片压缩, also return "".
        switch (label) {
            case "PDF转Word":
                return "pdftoword";
            case "PDF转Excel":
                return "pdftoexcel";
            case "PDF转PPT":
                return "pdftoppt";
            case "PDF转Html":
                return "pdftohtml";
            case "PDF转图片":
                return "pdftoimage";
            case "PDF转TXT":
                return "pdftotxt";
            case "PDF拆分":
                return "pdfsplit";
            case "PDF压缩":
                return "pdfcompress";
            case "PDF转CAD":
                return "pdftocad";
            case "PDF旋转":
                return "pdfrotate";
            case "PDF图片获取":
                return "pdfgetimage";
            case "PDF解密":
                return "pdfdecode";
            case "Word转图片":
                return "wordtoimage";
            case "Word压缩":
                return "wordcompress";
            case "CAD转PDF":
                return "cadtopdf";
            case "CAD转DWF":
                return "cadtodwf";
            case "CAD版本转换":
                return "cadversion";
            case "CAD转图片":
                return "cadtoimage";
            case "转成Word":
                return "booktoword";
            case "转成PDF":
                return "booktopdf";
            case "转成TXT":
                return "booktotxt";
            // TIF转图片 maps to imagegeshi, consistent with the menu methods and getSuffixByName.
            case "TIF转图片":
                return "imagegeshi";
            case "HEIC转图片":
                return "heic2img";
            case "WPS转PDF":
                return "wpstopdf";
            case "Word转PDF":
                return "wordtopdf";
            case "Excel转PDF":
                return "exceltopdf";
            case "Excel转图片":
                return "exceltoimage";
            case "PPT转图片":
                return "ppttoimage";
            case "PPT压缩":
                return "pptcompress";
            case "PPT转PDF":
                return "ppttopdf";
            case "RAW转图片":
                return "raf2img";
            case "TXT转PDF":
                return "txttopdf";
            case "解压文件":
                return "unzipfile";
            case "GIF转图片":
                return "giftoimage";
            case "OFD转PDF":
                return "ofd2pdf";
            default:
                return "";
        }
    }


    public String getMimeType(String path) {
        String type = "*/*";

        // The switch compares exactly against lower-case cases, so an upper-case extension from
        // getFileType matches none of them; only the image and video tests below lower-case both
        // sides.
        switch (FileFormatUtil.getFileType(path)) {
            case "doc":
                type = "application/msword";
                break;
            case "docx":
                type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                break;
            case "et":
                type = "application/vnd.ms-excel";
                break;
            case "xls":
                type = "application/vnd.ms-excel";
                break;
            case "xlsx":
                type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                break;
            case "ppt":
                type = "application/vnd.ms-powerpoint";
                break;
            case "pptx":
                type = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
                break;
            case "dps":
                type = "application/vnd.ms-powerpoint";
                break;
            case "wps":
                type = "application/vnd.ms-works";
                break;
            case "zip":
                type = "application/x-zip-compressed";
                break;
            case "z":
                type = "application/x-compress";
                break;
            case "txt":
                type = "text/plain";
                break;
            case "html":
                type = "text/html";
                break;
            case "pdf":
                type = "application/pdf";
                break;
            // epub is mapped to "text/plain", the same type as txt.
            case "epub":
                type = "text/plain";
                break;
            case "dwg":
                type = "application/x-dwg";
                break;
            case "dxf":
                type = "application/x-dxf";
                break;
            case "dwf":
                type = "application/x-dwf";
                break;
        }

        if (imageSuffixes.toLowerCase().contains(FileFormatUtil.getFileType(path).toLowerCase())) {
            type = "image/*";
        } else if (videoSuffixes.toLowerCase().contains(FileFormatUtil.getFileType(path).toLowerCase())) {
            type = "video/*";
        }

        return type;
    }

  /**
   * Builds a FileInForBean for path and starts the activity chosen by the exact title. A title
   * outside every case starts nothing. No intent flags are set, so context must be an Activity, or
   * startActivity from another Context fails. For a missing file, File.lastModified gives 0.
   */
  public void openToolActivity(Context context,String title, String password, String path) {
        // The File is built only to read the name, modification time and absolute path; nothing
        // here checks that the file exists.
        File selectedFile = new File(path);
        FileInForBean fileInfo = new FileInForBean();
        fileInfo.setPath(path);
        fileInfo.setName(selectedFile.getName());
        fileInfo.setTime(selectedFile.lastModified());
        fileInfo.setSize(FileOperationUtils.getFileSize(selectedFile.getAbsolutePath()));

        Intent intent = new Intent();
        // Computed once before the switch; it is "" for any label getTypeCode doesn't list.
        String operationType = getTypeCode(title);

        // Matching is exact and case-sensitive, so a label must arrive as it is spelled in the
        // *ToolTitles arrays (e.g. "PDF转Html", not the upper-cased menu key). Every label in those
        // arrays has a case below.
        switch (title) {
            case "PDF转Word":
            case "PDF转Excel":
            case "PDF转PPT":
            case "PDF转Html":
            case "PDF转TXT":
            case "PDF转CAD":
            case "TXT转PDF":
            case "PPT转PDF":
            case "Word转PDF":
            case "Excel转PDF":
            case "转成PDF":
            case "OFD转PDF":
            case "转成Word":
            case "转成TXT":
            case "解压文件":
            case "CAD转PDF":
            case "CAD转DWF":
            case "PDF解密":
            case "WPS转PDF":
                // Nineteen labels share PdfToWordActivity; the "type" extra from getTypeCode is
                // what tells that activity which conversion to run.
                intent.setClass(context, PdfToWordActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("password", password);
                // "data" carries one FileInForBean serialised by Gson as a JSON object.
                intent.putExtra("data", new Gson().toJson(fileInfo));
                // For every label in this group getTypeCode returns a non-empty code, so "type" is
                // never "" here.
                intent.putExtra("type", operationType);
                // isYuLan is set to true in every branch that also sends "type"; the image-format
                // and GIF branches send neither.
                intent.putExtra("isYuLan", true);
                context.startActivity(intent);
                break;
            case "TIF转图片":
            case "RAW转图片":
            case "OFD转图片":
            case "HEIC转图片":
                // The image-format branch always sends an empty password and sets neither "type"
                // nor "isYuLan".
                intent.setClass(context, ImageGeShiActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("data", new Gson().toJson(fileInfo));
                intent.putExtra("password", "");
                context.startActivity(intent);
                break;
            case "CAD转图片":
            case "CAD版本转换":
                // The CAD image and version tools replace the caller's password with "", but
                // unlike the image-format branch they still send "type" and "isYuLan".
                intent.setClass(context, CadToImageActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("password", "");
                intent.putExtra("data", new Gson().toJson(fileInfo));
                intent.putExtra("type", operationType);
                intent.putExtra("isYuLan", true);
                context.startActivity(intent);
                break;
            case "PDF转图片":
            case "PDF图片获取":
            case "PDF旋转":
            case "Excel转图片":
            case "Word转图片":
            case "PPT转图片":
                // PDF旋转 opens the same activity as the to-image conversions; the "type" extra
                // (pdfrotate) separates it from them.
                intent.setClass(context, PdfToImageActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("password", password);
                intent.putExtra("data", new Gson().toJson(fileInfo));
                intent.putExtra("type", operationType);
                intent.putExtra("isYuLan", true);
                context.startActivity(intent);
                break;
            case "Word压缩":
            case "PDF压缩":
            case "PPT压缩":
                // Word, PDF and PPT compression share PdfCompressActivity and differ only in the
                // title and type extras.
                intent.setClass(context, PdfCompressActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("password", password);
                intent.putExtra("data", new Gson().toJson(fileInfo));
                intent.putExtra("type", operationType);
                intent.putExtra("isYuLan", true);
                context.startActivity(intent);
                break;
            case "PDF拆分":
                intent.setClass(context, PdfSplitActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("password", password);
                intent.putExtra("data", new Gson().toJson(fileInfo));
                intent.putExtra("type", operationType);
                intent.putExtra("isYuLan", true);
                context.startActivity(intent);
                break;
            // Unlike the other branches, "data" here is a JSON array holding the single bean.
            case "GIF转图片":
                // The list holds exactly one element, the bean built above, so the receiver gets a
                // one-element array.
                List<FileInForBean> fileList = new ArrayList<>();
                fileList.add(fileInfo);
                intent.setClass(context, ImageToPdfActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("data", new Gson().toJson(fileList));
                intent.putExtra("password", "");
                context.startActivity(intent);
                break;
        }
    }

    /**
     * True only for these exact, case-sensitive labels.
     */
    public boolean isImageTool(String title, String path) {
        String fileFormat = title;

        // JPG转PNG is accepted here and in isFolderOutput, but none of the menu methods,
        // getTypeCode or openToolActivity has a case for it.
        return "图片格式转换".equals(fileFormat)
                || "WEBP转图片".equals(fileFormat)
                || "JPG转PNG".equals(fileFormat)
                || "HEIC转图片".equals(fileFormat)
                || "RAW转图片".equals(fileFormat)
                || "TIF转图片".equals(fileFormat)
                || "图片压缩".equals(fileFormat)
                || "OFD转图片".equals(fileFormat);
    }

    /**
     * True only for these exact, case-sensitive labels. Image and CAD tools are included alongside
     * the document conversions.
     */
    public boolean isDocumentTool(String title) {
        String fileTitle = title;

        // Membership does not follow openToolActivity's groups: PDF解密, PDF拆分, PDF旋转, PDF图片获取,
        // WPS转PDF, 解压文件 and GIF转图片 return false although they start activities there, while 视频压缩
        // and ZIP压缩, which openToolActivity doesn't handle, return true.
        return "PDF转Word".equals(fileTitle) ||
                "PDF转Excel".equals(fileTitle) ||
                "PDF转PPT".equals(fileTitle) ||
                "CAD转DWF".equals(fileTitle) ||
                "转成PDF".equals(fileTitle) ||
                "转成TXT".equals(fileTitle) ||
                "PDF转Html".equals(fileTitle) ||
                "PDF转TXT".equals(fileTitle) ||
                "Word转PDF".equals(fileTitle) ||
                "Excel转PDF".equals(fileTitle) ||
                "PPT转PDF".equals(fileTitle) ||
                "TXT转PDF".equals(fileTitle) ||
                "视频压缩".equals(fileTitle) ||
                "PDF转CAD".equals(fileTitle) ||
                "CAD转PDF".equals(fileTitle) ||
                "转成Word".equals(fileTitle) ||
                "PDF删减水印".equals(fileTitle) ||
                "PDF转图片".equals(fileTitle) ||
                "Excel转图片".equals(fileTitle) ||
                "Word转图片".equals(fileTitle) ||
                "PPT转图片".equals(fileTitle) ||
                "CAD转图片".equals(fileTitle) ||
                "PDF压缩".equals(fileTitle) ||
                "Word压缩".equals(fileTitle)
                || "PPT压缩".equals(fileTitle)
                || "CAD版本转换".equals(fileTitle)
                || "ZIP压缩".equals(fileTitle)
                || "HEIC转图片".equals(fileTitle)
                || "TIF转图片".equals(fileTitle)
                || "RAW转图片".equals(fileTitle)
                || "OFD转图片".equals(fileTitle)
                || "OFD转PDF".equals(fileTitle);
    }

    /**
     * The argument goes through getFileType, so a full path or name is expected. The test uses
     * contains, so "tiff" counts as TIF-like.
     */
    public boolean isTiffLikeFormat(String fileFormat) {
        // Worked examples: "scan.TIFF" gives an extension containing "TIF" and returns true;
        // "chart.wmf" and "chart.emf" also return true; "photo.png" returns false. getFileType may
        // run up to three times per call.
        return FileFormatUtil.getFileType(fileFormat).toUpperCase().contains("tif".toUpperCase())
                || FileFormatUtil.getFileType(fileFormat).toUpperCase().contains("emf".toUpperCase())
                || FileFormatUtil.getFileType(fileFormat).toUpperCase().contains("wmf".toUpperCase());
    }

    /**
     * Exact label match. The TIF, RAW, WEBP and format-conversion tools are grouped here with the
     * compression tools.
     */
    public boolean isCompressionTool(String title) {
        // TIF转图片, RAW转图片, WEBP转图片 and 图片格式转换 also appear in isFolderOutput, so for those labels
        // both predicates can be true at once.
        return "图片压缩".equals(title)
                || "视频压缩".equals(title)
                || "ZIP压缩".equals(title)
                || "解压文件".equals(title)
                || "TIF转图片".equals(title)
                || "RAW转图片".equals(title)
                || "WEBP转图片".equals(title)
                || "图片格式转换".equals(title);
    }

    /**
     * Exact, case-sensitive match. The names the menu methods write out ("Excel合并", "Word合并",
     * "PPT合并") match, but their upper-cased switch keys ("EXCEL合并") do not.
     */
    public boolean isMergeTool(String title) {
        return "Excel合并".equals(title)
                || "Word合并".equals(title)
                || "PPT合并".equals(title);
    }

    /**
     * Exact match on lower-case extensions without a dot; "WMF" or ".wmf" return false.
     */
    public boolean isMetafileExtension(String extension) {
        // isFolderOutput uses this test to keep metafile and HEIC outputs out of the folder
        // result. Example: ("图片格式转换", "emf") gives false there, while ("图片格式转换", "EMF") gives true
        // because this match is exact.
        return "wmf".equals(extension)
                || "emf".equals(extension)
                || "icon".equals(extension)
                || "heic".equals(extension);
    }

    /**
     * Substring test against ".RAR/.ARJ/.GZ/.Z/.7Z/.BR". ".z" and "7z" are true, ".zip" is false,
     * and an empty suffix is true.
     */
    public boolean isCompressedSuffix(String suffix) {
        return compressedSuffixes.toUpperCase().contains(suffix.toUpperCase());
    }

    /**
     * Exact, case-sensitive match against seven labels. The display names the menu methods
     * produce, such as "PDF转Html", match; the upper-cased keys such as "PDF转HTML" do not.
     */
    public boolean isSpecialOptionTool(String label) {
        return "PDF转Html".equals(label)
                || "PDF转CAD".equals(label)
                || "PDF拆分".equals(label)
                || "CAD转DWF".equals(label)
                || "CAD版本转换".equals(label)
                || "ZIP压缩".equals(label)
                || "GIF转图片".equals(label);
    }

    /** Tools whose results are CAD files (or a zip of them): previewed through the CAD reader / CadListActivity. */
    public boolean isCadTool(String title) {
        // PDF转CAD counts because its output is CAD, even though its input is a PDF; CAD转PDF and
        // CAD转图片 return false.
        return "CAD版本转换".equals(title) || "CAD转DWF".equals(title) || "PDF转CAD".equals(title);
    }

    /** Batch image tools whose results all go into one folder (App.APP_FOLDER_PATH + title_time/); not for
     *  formats the folder preview cannot show. */
    public boolean isFolderOutput(String title, String format) {
        // Worked examples: ("图片压缩", "png") is true; ("图片压缩", "wmf") is false because
        // isMetafileExtension matches; ("GIF转图片", "heic") is false; ("PDF转图片", "png") is false
        // because the title is not in the group.
        return ("图片压缩".equals(title) || "图片格式转换".equals(title) || "JPG转PNG".equals(title) || "TIF转图片".equals(title)
                || "RAW转图片".equals(title) || "HEIC转图片".equals(title) || "WEBP转图片".equals(title) || "GIF转图片".equals(title))
                && !isMetafileExtension(format);
    }

    /** Output formats the device cannot write with Bitmap.compress: these go to the conversion server. */
    public boolean isServerFormat(String format) {
        // Exact, lower-case match only. "jpg", "jpeg", "png" and "webp" return false. "JPG",
        // "gif", "bmp" and null return true, since the literal is always the receiver of equals.
        return !("jpg".equals(format) || "jpeg".equals(format) || "png".equals(format) || "webp".equals(format));
    }

    /** Batch jobs done on the device (PiLiangActivity.processNext), which report nothing to the server. */
    public boolean isLocalTool(String title, String format) {
        // Worked examples: ("图片格式转换", "png") is true because png is not a server format;
        // ("图片格式转换", "gif") is false; ("TIF转图片", "jpg") is true; ("图片压缩", anything) is true
        // regardless of format.
        return "图片压缩".equals(title) || "视频压缩".equals(title) || "WEBP转图片".equals(title)
                || (("图片格式转换".equals(title) || "TIF转图片".equals(title)) && !isServerFormat(format));
    }

    public boolean isImageOutputTool(String label) {
        // The labels are openToolActivity's PdfToImageActivity group without PDF旋转, plus CAD转图片
        // from the CadToImageActivity branch.
        return "PDF转图片".equals(label)
                || "PDF图片获取".equals(label)
                || "Word转图片".equals(label)
                || "PPT转图片".equals(label)
                || "Excel转图片".equals(label)
                || "CAD转图片".equals(label);
    }

    public boolean isUnsupportedTool(String label) {
        return false;
    }

    /**
     * Exact match on upper-case extensions without a dot; "dwg" and ".DWG" return false.
     */
    public boolean isKnownExtension(String ext) {
         // ext.equals runs on the argument, so a null ext throws NullPointerException. Each listed
         // extension, given to buildToolList as a file's extension, reaches a branch that returns
         // a non-empty tool list; "TIFF" is not listed, although buildToolList's TIF branch also
         // accepts it.
         return ext.equals("DWG")
                || ext.equals("DXF")
                || ext.equals("HEIC")
                || ext.equals("TIF")
                || ext.equals("DOC")
                || ext.equals("WPS")
                || ext.equals("ZIP")
                || ext.equals("EPUB")
                || ext.equals("MOBI")
                || ext.equals("TXT")
                || ext.equals("PDF")
                || ext.equals("DOCX")
                || ext.equals("XLS")
                || ext.equals("XLSX")
                 || ext.equals("ET")
                 || ext.equals("PPT")
                || ext.equals("PPTX")
                 || ext.equals("AZW3")
                || ext.equals("DPS")
                 || ext.equals("CR2")
                || ext.equals("GIF")
                 || ext.equals("ZIP")
                || ext.equals("OFD");
    }

    /**
     * Substring test against
     * ".PDF/.DOC/.DOCX/.WPS/.PPT/.PPTX/.DPS/.XLS/.XLSX/.ET/.HTML/.EPUB/.TXT". ".docx", "DOC" and
     * an empty label are all true, and ".jpg" is false.
     */
    public boolean isSupportedFile(String label) {
        // The string is rebuilt on every call. It differs from getSuffixByName's fileread filter
        // only by the added .HTML entry, so "html" is supported here but not accepted by fileread.
        return ("" + pdfSuffix + "/" + wordSuffixes + "/" + pptSuffixes + "/" + excelSuffixes + "/" + htmlSuffix + "/" + ".epub/.txt").toUpperCase().contains(label.toUpperCase());
    }
}

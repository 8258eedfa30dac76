// Stand-in for iText 5's PdfReader (AGPL, not used): opens the PDF with PDFBox to test its password and count its pages.
package com.itextpdf.text.pdf;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

import java.io.File;
import java.io.IOException;

public class PdfReader {
    /** iText's switch for reading owner-protected files; PDFBox opens them with the user password alone, so it changes nothing here. */
    public static boolean unethicalreading = false;
    private final int numberOfPages;

    /** Throws an IOException whose message holds "password" when the password does not open the file. */
    public PdfReader(String filename, byte[] ownerPassword) throws IOException {
        String password = ownerPassword == null ? "" : new String(ownerPassword, "UTF-8");
        try (PDDocument document = Loader.loadPDF(new File(filename), password)) {
            numberOfPages = document.getNumberOfPages();
        } catch (InvalidPasswordException e) {
            throw new IOException("Bad user password", e);
        }
    }

    public int getNumberOfPages() {
        return numberOfPages;
    }
}

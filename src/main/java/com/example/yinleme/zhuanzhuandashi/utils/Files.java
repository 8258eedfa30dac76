/*
 * Streams a file through MessageDigest and compares the result with an expected hex string.
 * VerifierType supplies the algorithm name, and md5 is its only entry.
 */
package com.example.yinleme.zhuanzhuandashi.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Checks a file against a published digest. */
public final class Files {
    public enum VerifierType {
        md5("MD5");

        final String algorithm;

        VerifierType(String algorithm) {
            this.algorithm = algorithm;
        }
    }

    private Files() {
    }

    /** True when the file's digest equals expected (hex, any case). */
    public static boolean verify(File file, String expected, VerifierType type) {
        if (expected == null) return false;
        // Reads 8 KB at a time, so a large file is never held in memory whole. Try-with-resources
        // closes the stream on every path.
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance(type.algorithm);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) digest.update(buf, 0, n);
            // BigInteger drops leading zero bytes, so the width of twice the digest length pads
            // them back. For MD5, the 16-byte digest gives %032x, which keeps 32 hex digits even
            // when the first byte is 0. The expected value is trimmed before the case-blind
            // compare.
            String hex = String.format("%0" + digest.getDigestLength() * 2 + "x", new BigInteger(1, digest.digest()));
            return hex.equalsIgnoreCase(expected.trim());
        } catch (IOException | NoSuchAlgorithmException e) {
            // A missing or unreadable file, or an unknown algorithm, counts as a mismatch.
            return false;
        }
    }
}

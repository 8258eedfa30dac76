/*
 * Walks a folder tree depth-first and gathers every regular file whose name ends with any of a set
 * of suffixes. searchFiles normalises the suffix string once, then collect recurses into
 * subfolders and appends matches to one shared result list.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Recursive search for files by suffix. */
public final class FileSearchUtil {
    private FileSearchUtil() {
    }

    /** The files under dir (all depths) whose name ends with one of the "/"-separated suffixes, any case. */
    public static List<File> searchFiles(File dir, String suffixes) {
        List<String> ends = new ArrayList<>();
        // Example: "mp4/.AVI/" gives [".MP4", ".AVI"]; empty parts from doubled or trailing
        // slashes are dropped, and the added dot keeps "filemp4" from matching.
        for (String s : suffixes.toUpperCase(Locale.ROOT).split("/")) {
            if (!s.isEmpty()) ends.add(s.startsWith(".") ? s : "." + s);
        }
        List<File> found = new ArrayList<>();
        collect(dir, ends, found);
        return found;
    }

    private static void collect(File dir, List<String> ends, List<File> found) {
        File[] files = dir.listFiles();
        // listFiles is null for an unreadable folder or a non-folder; these are skipped rather
        // than raising errors.
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, ends, found);
                continue;
            }
            String name = file.getName().toUpperCase(Locale.ROOT);
            for (String end : ends) {
                if (name.endsWith(end)) {
                    found.add(file);
                    // Stops at the first match, so a file that fits two suffixes is added once.
                    break;
                }
            }
        }
    }
}

package unnamed;

import com.blankj.utilcode.util.FileUtils;

import java.io.File;

/** File sizes, copies and renames. */
public final class FileOperationUtils {
    private FileOperationUtils() {
    }

    /** The length in bytes, 0 for a missing file or a null path. */
    public static long getFileSize(String path) {
        return path == null ? 0 : new File(path).length();
    }

    public static long getFileSize(File file) {
        return file == null ? 0 : file.length();
    }

    /** Copies a file or a whole folder to dest (parent folders are made, an existing dest is replaced). */
    public static boolean copyFile(String src, String dest) {
        return FileUtils.copy(src, dest);
    }

    /** Renames the file at path to newName in the same folder. */
    public static boolean rename(String path, String newName) {
        return FileUtils.rename(path, newName);
    }
}

package unnamed;

import android.os.Environment;

import java.util.UUID;

/** The shared storage root, and ids for a scan session. */
public final class StorageUtils {
    private StorageUtils() {
    }

    public static String getSDCardPathByEnvironment() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String createId() {
        return UUID.randomUUID().toString();
    }
}

/*
 * Writes debug-level logcat lines under a fixed or given tag; a null message prints as "null".
 */
package unnamed;

import android.util.Log;

/** Debug log of the app. */
public class AppLogger {
    private static final String TAG = "AppLogger";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logTag(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}

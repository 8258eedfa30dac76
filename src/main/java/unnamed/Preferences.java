/*
 * Lazily opens one private preferences file from the application context on the first getInstance
 * call and wraps its typed reads and writes.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.yinleme.zhuanzhuandashi.App;

/** The app's SharedPreferences ("app"). */
public class Preferences {
    private static Preferences instance;
    private final SharedPreferences sp;

    private Preferences(Context context) {
        sp = context.getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads calling it first at the same time cannot build two instances.
     */
    public static synchronized Preferences getInstance() {
        if (instance == null) {
            instance = new Preferences(App.getInstance());
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // right after sees the new value.
        sp.edit().putBoolean(key, value).apply();
    }

    /**
     * A missing key reads as the empty string rather than null.
     */
    public String getString(String key) {
        return sp.getString(key, "");
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public int getInt(String key, int def) {
        return sp.getInt(key, def);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }
}

/*
 * Turns each tracking call into one MobclickAgent event with a fixed id, passing the caller's type
 * as its only attribute.
 */
package unnamed;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/** Tool analytics, handed to Umeng: one event per step, carrying the tool's type. */
public class StatisticsManager {
    /**
     * Created eagerly and holds no state, so every caller shares it.
     */
    private static final StatisticsManager INSTANCE = new StatisticsManager();

    public static StatisticsManager getInstance() {
        return INSTANCE;
    }

    public void trackPageOpen(Context context, String type) {
        onEvent(context, "page_open", type);
    }

    public void trackConvertStart(Context context, String type) {
        onEvent(context, "convert_start", type);
    }

    public void trackConvertTimeout(Context context, String type) {
        onEvent(context, "convert_timeout", type);
    }

    public void trackConvertFail(Context context, String type) {
        onEvent(context, "convert_fail", type);
    }

    public void trackLimitReached(Context context, String type) {
        onEvent(context, "limit_reached", type);
    }

    /**
     * Sends the convert_success event.
     */
    public void record(Context context, String type) {
        onEvent(context, "convert_success", type);
    }

    public void recordVipEntry(Context context, String type) {
        onEvent(context, "vip_entry", type);
    }

    /**
     * A new map per call holds the single "type" entry, and a null type is put in as it is.
     */
    private void onEvent(Context context, String id, String type) {
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        MobclickAgent.onEvent(context, id, map);
    }
}

/*
 * The methods answer build-variant and channel questions for the rest of the app. The channel is
 * read lazily from App on the first query that needs it, or eagerly through init. Three answers
 * depend on runtime state: the event-report and other-user checks test the channel text, and the
 * count prefetch tests network connectivity. Debug mode follows BuildConfig, Bugly and one-key
 * login are always on, and every switch in the block at the end returns false whatever its
 * arguments. reportEvent forwards an event id to Umeng analytics.
 */
package unnamed;

import android.content.Context;

import com.blankj.utilcode.util.NetworkUtils;
import com.example.yihe.zhuanzhuandashi.BuildConfig;
import com.example.yinleme.zhuanzhuandashi.App;
import com.umeng.analytics.MobclickAgent;

/**
 * Channel and style switches of the app's build variants. This build is the ordinary app: the
 * switches of other variants are off, the rest follow the channel and the build flavor.
 */
public class AppStateUtils {
    /**
     * adMode, backupAdMode, randomAdSource and syncKey are not assigned in this class, so they
     * start as null and false.
     */
    public static String adMode;
    public static String backupAdMode;
    public static boolean randomAdSource;
    public static String syncKey;
    public static String launchEvent = "launch";
    public static String payEvent = "pay";

    private static String channel;

    public static boolean isInitialized() {
        // A null channel means it has not been read yet; channel() reads it on first use.
        return channel != null;
    }

    public static void init() {
        channel = App.getInstance().getChannel();
    }

    /**
     * init runs only on the first call; the channel is fixed after that, unless init is called
     * again.
     */
    private static String channel() {
        if (!isInitialized()) {
            init();
        }
        return channel;
    }

    // Ad-tracking channels, the same ones that get the "__register" and "__finish_payment" events.
    public static boolean isEventReportEnabled() {
        // This is a substring test, so any channel name containing either marker matches, for
        // example "头条_01".
        return channel().contains("头条") || channel().contains("百度信息流");
    }

    public static void reportEvent(String event) {
        // Counts a custom Umeng event whose id is the given string, such as launchEvent or
        // payEvent.
        MobclickAgent.onEvent(App.getInstance(), event);
    }

    public static boolean isOtherUser() {
        return channel().contains("other");
    }

    public static boolean isDebugMode() {
        // This follows the DEBUG flag of the imported BuildConfig.
        return BuildConfig.DEBUG;
    }

    public static boolean isBuglyEnabled() {
        return true;
    }

    // Free-use counts are fetched when a tool opens and a network is connected.
    public static boolean isCountPrefetchEnabled() {
        // Reads live connectivity on each call, so the answer can change between two tool
        // openings.
        return NetworkUtils.isConnected();
    }

    // The app's own file sync is off: nothing is ever pending.
    public static boolean isSyncPending() {
        return false;
    }

    /**
     * It ignores the key, in line with isSyncPending always being false.
     */
    public static void sync(String key) {
    }

    // Login starts on the one-key page; its "other way" and a failed token lead to the SMS and
    // WeChat dialog.
    public static boolean isOneKeyLoginEnabled() {
        return true;
    }

    /**
     * All of these return a constant false; the Context and title arguments are never read.
     */
    public static boolean isLoad66Style() { return false; }
    public static boolean isEmptyLoadStyle() { return false; }
    public static boolean isSimpleVipList(Context context) { return false; }
    public static boolean isBatchVipList(Context context) { return false; }
    public static boolean isSingleTimeLimit() { return false; }
    public static boolean isPageLimitEnabled(Context context) { return false; }
    public static boolean isPackageInfoHidden(Context context) { return false; }
    public static boolean shouldShowVipDialog() { return false; }
    public static boolean shouldForceVipDialog() { return false; }
    public static boolean isFullScreenChannel(Context context) { return false; }
    public static boolean isFullScreenEnabled() { return false; }
    public static boolean isAltLayoutChannel() { return false; }
    public static boolean isTestAccount() { return false; }
    public static boolean isAllToolsFirst(Context context) { return false; }
    public static boolean isLimitedChannel() { return false; }
    public static boolean isAllToolsEnabled() { return false; }
    public static boolean isAllToolsHidden(Context context) { return false; }
    public static boolean isAllToolsDisabled(Context context) { return false; }
    public static boolean isCadApp() { return false; }
    public static boolean isCadFileStyle(Context context) { return false; }
    public static boolean isTrialMode() { return false; }
    public static boolean canTry(String title) { return false; }
    public static boolean isTimeTrialTool(String title) { return false; }
    public static boolean isCountTrialTool(String title) { return false; }
    public static boolean isCustomHome() { return false; }
    public static boolean isFreeMode() { return false; }
    public static boolean isRecommendHidden() { return false; }
    public static boolean isPdfStyle(Context context) { return false; }
    public static boolean isPdfFactoryStyle() { return false; }
    public static boolean isImageStyle(Context context) { return false; }
    public static boolean isPhotoStyle(Context context) { return false; }
    public static boolean isYhUser(Context context) { return false; }
    public static boolean isYhPlan() { return false; }
    public static boolean isEnabled(Context context) { return false; }
    public static boolean matchesContext(Context context) { return false; }
    public static boolean matchesDevice() { return false; }
    public static boolean isAltPhoneChannel() { return false; }
    public static boolean isPhoneOnlyChannel() { return false; }
    public static boolean isOtherPhoneOnlyChannel() { return false; }
    public static boolean isPrimaryMarket(Context context) { return false; }
    public static boolean isSecondaryMarket(Context context) { return false; }
    public static boolean isPersonalMarket(Context context) { return false; }
    public static boolean isStudioMarket(Context context) { return false; }
    public static boolean isOfficialBuild() { return false; }
    public static boolean isPartnerBuild() { return false; }
    public static boolean isDefaultBuild() { return false; }
    public static boolean isStudioBuild() { return false; }
    public static boolean isMarketCheckEnabled() { return false; }
    public static boolean isNewStyle() { return false; }
    public static boolean isRenewChannel(Context context) { return false; }
    public static boolean isFilterTrialChannel(Context context) { return false; }
}

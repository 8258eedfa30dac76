/*
 * Holds the app's process-wide state as public static fields, covering account and VIP data,
 * package limits, payment choices and storage paths, which any class can read or write without
 * locking. onCreate runs first: it publishes the singleton, builds and creates the folders, loads
 * or generates a persistent device id, then sets up the utility, download and WeChat SDKs.
 * Instance fields (token, account, device id) are reached through getInstance().
 */
package com.example.yinleme.zhuanzhuandashi;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;

import com.blankj.utilcode.util.Utils;
import com.example.yihe.zhuanzhuandashi.BuildConfig;
import com.liulishuo.filedownloader.FileDownloader;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The Application: process-wide state (account, VIP and package limits, paths) and the SDK set-up.
 */
public class App extends Application {
    /**
     * Null until onCreate runs; getInstance() returns whatever is stored here.
     */
    private static App instance;

    // 会员状态 "0"/"1" 及用户资料（登录、刷新用户信息、支付、退出时写入）
    public static String isVip = "0";
    public static String vipType = "0";
    public static String vipTimes = "0";
    public static String freeTimes = "0";
    public static String nickname = "";
    public static String avatar = "";
    public static String mobile = "";
    public static String phone = "";
    public static String vipName = "";
    public static String vipPackageName = "";
    public static String haveSingledayPackage = "0";
    public static String vipExpireText = "";
    public static String vipExpireTime = "";
    // 套餐权限
    public static int fileMaxSize = 100;
    public static int fileLimitNum = 0;
    public static int haveWatermark = 0;
    public static int tableMerge = 0;
    public static int batchProcess = 0;
    // 配置（getConfig）
    public static int maxFileSize = 100;
    public static int freeSizeLimit = 0;
    public static int freeConvertSizeLimit = 0;
    public static int freePageCount = 100;
    public static int freeConvertPageLimit = 100;
    public static int otherFreePage = 0;
    // 免费次数
    public static int convertedCount = 0;
    public static int guestFreeTimes = 1;
    public static int userFreeLimit = 3;
    public static String memberLimitSwitch = "0";
    public static String pageValueFlag = "0";
    public static int pendingCount = 0;
    public static int uploadLimit = 0;
    // 套餐列表
    public static String minPrice = "";
    public static Integer vipFileMaxSize = 0;
    public static String minPackageName, minPackageMaxSize, minPackageLimit, maxPackageName, maxPackageMaxSize;
    public static String firstPackageName, firstPackagePrice, firstPackageLimit, firstPackageMaxSize, firstPackageExptime, firstPackageExpireText;
    public static String secondPackageName, secondPackagePrice, secondPackageLimit, secondPackageMaxSize, secondPackageExptime, secondPackageExpireText;
    public static String thirdPackageName, thirdPackagePrice, thirdPackageLimit, thirdPackageMaxSize, thirdPackageExptime, thirdPackageExpireText;
    public static String weekPackageName, weekPackageMoney, weekFileLimit, weekMaxSize, weekExpTime;
    public static String yearPackageName, yearFileLimit, yearMaxSize, yearExpTime;
    public static int yearMaxSizeNumber = 0;
    public static String cjPackageName, cjFileLimit, cjMaxSize, cjExpTime;
    // 支付
    public static BigDecimal payMoney = new BigDecimal(0);
    public static String goodsId = "";
    public static String goodsName = "";
    public static int goodsNum = 1;
    public static String payState = "0";
    public static String buyState = "0";
    public static boolean isPackage13Selected = false;
    public static String selectedPackageId = "";
    public static String selectedPackageName = "";
    public static BigDecimal selectedPackageMoney = new BigDecimal(0);
    public static boolean selectedPackageIsId13 = false;
    public static int selectedPackageFlag = 0;
    // 其它
    public static String wxLoginCode = "";
    public static String oneKeyAuthSecret = "";
    // 支付后未绑定手机号时提示绑定
    public static boolean bindPhoneHint = true;
    public static List<Object> recentList = new ArrayList<>();
    public static String beforeFormat = "";
    public static List<Object> beforeModelList = new ArrayList<>();
    public static boolean syncData = false;
    public static boolean refreshState = false;
    // 目录（onCreate 中按应用的存储位置设置）
    public static String appDirPath, APP_DOWN_PATH, APP_FOLDER_PATH, APP_TEMP_PATH, DIR_APP_SAVE_IMG;
    public static String cacheDir, tempDir, imageCacheDir, fileCacheDir, apkDownloadDir, tbsDownPath, unzipPath;
    public static String docDir, archiveDir, ebookDir;
    /**
     * FileListActivity.onRequestPermissionsResult compares the request code against this value to
     * react only to the storage request.
     */
    public static int storageRequestCode = 10086;
    // 界面常量：FileFormatUtil.setTextDrawable 的位置（0 左，1 上，2 右，3 下）
    public static int iconSize = 1;
    public static int TEXT_DRAWABLE_POSITION = 2;
    public static int DRAWABLE_POSITION = 2;
    public static int PRIMARY_STATE = 1;
    public static int SECONDARY_STATE = 2;

    /**
     * Empty means not logged in; FileListActivity checks token.isEmpty() to choose between loading
     * the converted count only and loading user info as well.
     */
    private String token = "";
    /**
     * "0" marks a guest; the user-info load replaces it with the server's user id.
     */
    private String account = "0";
    private String imei = "";
    private String secretKey = "";
    private IWXAPI wxApi;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other set-up, so code reached from initPaths or the SDK calls can
        // already use getInstance().
        instance = this;
        initPaths();
        // The device id lives in the private "app" preferences, so it survives restarts but not
        // clearing app data.
        SharedPreferences sp = getSharedPreferences("app", MODE_PRIVATE);
        imei = sp.getString("imei", "");
        if (imei.isEmpty()) {
            // Generated only when nothing is stored: a random UUID without its four hyphens, 36 -
            // 4 = 32 hex characters.
            imei = UUID.randomUUID().toString().replace("-", "");
            // apply() writes in the background, so onCreate does not wait on disk.
            sp.edit().putString("imei", imei).apply();
        }
        Utils.init(this);
        FileDownloader.setup(this);
        wxApi = WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id), true);
        wxApi.registerApp(getString(R.string.wx_app_id));
    }

    private void initPaths() {
        // getExternalFilesDir returns null when external storage is unavailable; the app-private
        // files dir is then used instead.
        File ext = getExternalFilesDir(null);
        // The trailing slash lets every sub-path below be built by plain concatenation, e.g. root
        // + "temp/".
        String root = (ext != null ? ext : getFilesDir()).getAbsolutePath() + "/";
        appDirPath = root;
        // Paths under this shared-storage root need storage access; FileListActivity creates
        // APP_DOWN_PATH again once access is granted.
        String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
        // on the shared storage: FileListActivity lists ".../zhuanzhuandashi/down" as 本App, the Files tab shows it as 手机存储/...
        APP_DOWN_PATH = storage + "/zhuanzhuandashi/down/";
        APP_FOLDER_PATH = APP_DOWN_PATH + "imagefolder/";
        APP_TEMP_PATH = root + "temp/";
        DIR_APP_SAVE_IMG = root + "images/";
        // Cache sub-folders sit under the system cache dir and are not in the mkdirs loop below,
        // so code that writes there must create them.
        cacheDir = getCacheDir().getAbsolutePath() + "/cache/";
        tempDir = getCacheDir().getAbsolutePath() + "/temp/";
        imageCacheDir = getCacheDir().getAbsolutePath() + "/image/";
        fileCacheDir = getCacheDir().getAbsolutePath() + "/file/";
        apkDownloadDir = root + "apk/";
        tbsDownPath = root + "tbs/";
        unzipPath = root + "unzip/";
        // FileListActivity scans these three without merging them: they must not overlap
        docDir = storage + "/tencent";
        archiveDir = storage + "/DingTalk";
        ebookDir = storage + "/zhuanzhuandashi";
        // mkdirs results are ignored, so a folder that cannot be made yet (shared storage without
        // permission) fails silently and start-up goes on.
        for (String dir : new String[]{APP_DOWN_PATH, APP_FOLDER_PATH, APP_TEMP_PATH, DIR_APP_SAVE_IMG, apkDownloadDir, unzipPath}) {
            new File(dir).mkdirs();
        }
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        // Null is stored as "", so getToken never returns null and isEmpty() checks stay valid.
        this.token = token == null ? "" : token;
    }

    /** 登录用户的 id（"0" 为游客；Context 已有 int getUserId()，故用此名）。 */
    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        // Stored as given; the user-info load passes the server's user id here.
        this.account = account;
    }

    public String getChannel() {
        // The channel is the build flavour name fixed at build time.
        return BuildConfig.FLAVOR;
    }

    /** 设备标识（Context.getDeviceId() 是系统的虚拟设备号，故用此名）。 */
    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        // Changes only the in-memory value; the preference is untouched, so the next launch
        // reloads the stored id.
        this.imei = imei;
    }

    public String getSecretKey() {
        // Nothing in this class assigns secretKey, so it stays "" unless set elsewhere.
        return secretKey;
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }

    public String getLaunchInfo() {
        // Joins channel, version name and device id with single spaces, e.g. flavour "a", version
        // "b", id "c" give "a b c".
        return getChannel() + " " + BuildConfig.VERSION_NAME + " " + imei;
    }
}

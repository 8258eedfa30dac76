/*
 * Runs one conversion job as a chain of asynchronous calls whose results are handled on the main
 * thread. convertOnServer asks for a server address and startConvert uploads the body there. A
 * successful upload records the job and starts a 5 s poll, a finished state fetches download
 * links, and download saves the file and opens ConvertSuccessActivity. Each step reads the
 * activity, views, fileKey and handleType that startConvert stored in the single shared instance,
 * so one job runs at a time and starting another first releases the current one. Failure paths end
 * in fail, which shows the hint, marks the file failed and reports the error.
 */
package unnamed;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ConvertSuccessActivity;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean;
import com.example.yinleme.zhuanzhuandashi.bean.CheckFileResultBean;
import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean;
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean;
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean;
import com.example.yinleme.zhuanzhuandashi.bean.UpFilesBean;
import com.google.gson.Gson;

import java.io.File;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MultipartBody;

/** Runs one file through the conversion server: upload, record, poll, download, result screen. */
public class SocketConvertManager {
    /**
     * Created lazily under getInstance's lock and kept for the life of the process.
     */
    private static SocketConvertManager instance;
    /**
     * Holds the upload, poll and download-info calls; release swaps in a fresh one because a
     * disposed CompositeDisposable disposes anything added to it immediately.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The 5 s interval; onPolled drops answers that arrive after it has been disposed.
     */
    private Disposable polling;
    /**
     * Null after release; the download callbacks check it before touching the screen.
     */
    private BaseActivity<?> activity;
    private FileInForBean fileBean;
    private ServiceAddressBean address;
    private TextView hint, redown;
    /**
     * fileKey stays empty until an upload succeeds, and fail only sends a file status when it is
     * set; handleType comes from the same upload reply and goes with the record and every poll.
     */
    private String title, type, fileKey = "", handleType = "";

    public static synchronized SocketConvertManager getInstance() {
        if (instance == null) {
            instance = new SocketConvertManager();
        }
        return instance;
    }

    /**
     * Expects address.getData() and both views to be non-null, and must run on the main thread
     * because it changes views and dialogs.
     */
    public void startConvert(BaseActivity<?> activity, FileInForBean fileBean, ServiceAddressBean address, TextView hint,
                             String title, MultipartBody body, String apiPath, String type, TextView redown, boolean flag) {
        // Releasing first stops the previous job's poll and download; clearing fileKey keeps a
        // failed upload from marking the previous job's file as failed.
        release();
        fileKey = "";
        this.activity = activity;
        this.fileBean = fileBean;
        this.address = address;
        this.hint = hint;
        this.title = title;
        this.type = type;
        this.redown = redown;
        hint.setVisibility(View.GONE);
        redown.setVisibility(View.GONE);
        activity.showLoadingDialog();
        activity.showLoadingProgress("正在上传...");
        String server = address.getData().getServer();
        disposables.add(ApiClient.getApi().uploadFile(body, server + apiPath, address.getData().getReferer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(e -> new UpFilesBean())
                .subscribe(bean -> {
                    if (bean.isSuccess()) {
                        fileKey = bean.getFile_key();
                        handleType = bean.getHandle_type();
                        // The record is sent without waiting for its reply; polling starts at
                        // once.
                        addConvertRecord(server);
                        startPolling(server);
                    } else {
                        fail("文件上传失败!", "上传文件错误==接口错误");
                    }
                }));
    }

    /** Asks the main server for a conversion server, then runs startConvert there with the body built for it. */
    public void convertOnServer(BaseActivity<?> activity, FileInForBean fileBean, TextView hint, String title,
                                Function<ServiceAddressBean, MultipartBody> body, String apiPath, String type, TextView redown) {
        ApiClient.getApi().getServiceAddress()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(e -> new ServiceAddressBean())
                .subscribe(b -> {
                    // The dialog is closed here and startConvert shows it again, so the two error
                    // branches leave no spinner behind.
                    activity.dismissLoadingDialog();
                    // Only code 1 counts as success; a missing message falls back to a generic
                    // toast.
                    if (b.getCode() != 1) {
                        ToastUtils.show(b.getMsg() != null ? b.getMsg() : "服务异常!");
                    } else if (b.getData() == null) {
                        ToastUtils.show("获取转换地址失败!");
                    } else {
                        // The caller's function builds the upload body from the chosen server's
                        // answer.
                        startConvert(activity, fileBean, b, hint, title, body.apply(b), apiPath, type, redown, false);
                    }
                });
    }

    /**
     * Sends the file key, name, server, handle type, size as a string, channel, device id and app
     * details; the reply is ignored.
     */
    private void addConvertRecord(String server) {
        fire(ApiClient.getApi().addConvertRecord(fileKey, fileBean.getName(), server, handleType,
                String.valueOf(fileBean.getSize()), App.getInstance().getChannel(), App.getInstance().getImei(),
                FileFormatUtil.getSystemVersion(), AppUtils.getAppPackageName(), AppUtils.getAppVersionName()));
    }

    private void startPolling(String server) {
        activity.showLoadingProgress("正在转换...");
        // Ticks start at 0 five seconds in, so tick 120 arrives at 605 s: 120 polls (ticks 0 to
        // 119) are sent before the timeout fails the job.
        polling = Observable.interval(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    if (tick >= 120) {
                        stopPolling();
                        fail("转换失败!", "转换文件错误==超时");
                    } else {
                        // Each poll is its own request, so a slow reply can still be in flight
                        // when the next tick fires.
                        disposables.add(ApiClient.getApi().checkFileResult(server + "/pollings", fileKey, handleType)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .onErrorReturn(e -> new CheckFileResultBean())
                                .subscribe(this::onPolled));
                    }
                });
    }

    private void onPolled(CheckFileResultBean bean) {
        // Late replies after a final state or the timeout, failed requests and empty lists are
        // ignored, leaving the interval to try again.
        if (polling == null || polling.isDisposed() || !bean.isSuccess() || bean.getData() == null || bean.getData().isEmpty()) {
            return;
        }
        // Only the first entry's state is read; "3" leads to download, "2" to failure, and any
        // other value waits for the next tick.
        String state = bean.getData().get(0).getState();
        if ("3".equals(state)) {
            stopPolling();
            requestDownload();
        } else if ("2".equals(state)) {
            stopPolling();
            fail("转换失败!", "转换文件错误==转换失败");
        }
    }

    private void requestDownload() {
        activity.showLoadingProgress("正在下载...");
        disposables.add(ApiClient.getApi().getDownloadInfo(fileKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(e -> new DownFileInForBean())
                .subscribe(bean -> {
                    // This reads as data == null || (both URLs empty), so one non-empty URL is
                    // enough to go on.
                    if (bean.getData() == null || TextUtils.isEmpty(bean.getData().getFileurl()) && TextUtils.isEmpty(bean.getData().getDownloadurl())) {
                        failDownload(bean, "获取下载地址错误==链接为空");
                    } else {
                        download(bean);
                    }
                }));
    }

    private void download(DownFileInForBean bean) {
        hint.setVisibility(View.GONE);
        redown.setVisibility(View.GONE);
        DownFileInForBean.Data data = bean.getData();
        // fileurl wins when set; otherwise downloadurl is fetched and saved as a zip named after
        // the source file, e.g. "a.pdf" gives "a.zip".
        boolean zip = TextUtils.isEmpty(data.getFileurl());
        String fileName = zip ? fileBean.getName() : FileFormatUtil.getFileName(data.getFileurl());
        // For "report.docx" the last dot is at 6, giving name "report" and suffix ".docx"; a name
        // with no dot, or only a leading one like ".cfg", keeps the whole name and an empty
        // suffix.
        String name = fileName.lastIndexOf('.') > 0 ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName;
        String suffix = zip ? ".zip" : fileName.substring(name.length());
        String savePath = App.APP_DOWN_PATH + name + suffix;
        // An existing file is not overwritten: the job's id and create time are added, so "a.zip"
        // becomes "a_<id>_<createtime>.zip".
        if (new File(savePath).exists()) {
            savePath = App.APP_DOWN_PATH + name + "_" + data.getId() + "_" + data.getCreatetime() + suffix;
        }
        // FileDownloader is shared, so this listener replaces any earlier one; release cancels the
        // transfer, and the callbacks also return early once activity is null.
        FileDownloader.getInstance().setListener(new FileDownloader.Listener() {
            @Override
            public void onSuccess(String path) {
                if (activity == null) {
                    return;
                }
                // Marks the download done using the key from this reply, then hands the saved
                // path, title, downloadurl, key and type to the success screen and closes the
                // current one.
                fire(ApiClient.getApi().updateDownloadRecord(App.getInstance().getToken(), bean.getData().getFile_key(), "1"));
                activity.dismissLoadingDialog();
                Intent intent = new Intent(activity, ConvertSuccessActivity.class);
                intent.putExtra("path", path);
                intent.putExtra("title", title);
                intent.putExtra("down", bean.getData().getDownloadurl());
                intent.putExtra("filekey", bean.getData().getFile_key());
                intent.putExtra("type", type);
                activity.startActivity(intent);
                activity.finish();
            }

            @Override
            public void onError(Throwable e) {
                if (activity != null) {
                    failDownload(bean, "下载文件错误==" + e);
                }
            }
        });
        FileDownloader.getInstance().download(savePath, zip ? data.getDownloadurl() : data.getFileurl());
    }

    /**
     * Besides fail, records the download as failed; the retry button only appears when a URL
     * exists, and retrying reuses this reply without asking for new links.
     */
    private void failDownload(DownFileInForBean bean, String error) {
        fail("下载失败!", error);
        fire(ApiClient.getApi().updateDownloadRecord(App.getInstance().getToken(), fileKey, "2"));
        if (bean.getData() != null && !(TextUtils.isEmpty(bean.getData().getFileurl()) && TextUtils.isEmpty(bean.getData().getDownloadurl()))) {
            redown.setVisibility(View.VISIBLE);
            redown.setOnClickListener(v -> {
                activity.showLoadingDialog();
                activity.showLoadingProgress("正在下载...");
                download(bean);
            });
        }
    }

    /**
     * Expects activity and hint to be set; the hint keeps the message with a line asking the user
     * to contact support.
     */
    private void fail(String text, String error) {
        activity.dismissLoadingDialog();
        ToastUtils.show(text);
        hint.setText(text + "如有疑问请联系客服");
        hint.setVisibility(View.VISIBLE);
        // fileKey is set once an upload has succeeded, so a download failure also sends file
        // status "2" here, besides the download record failDownload sends.
        if (!TextUtils.isEmpty(fileKey)) {
            fire(ApiClient.getApi().updateFileStatus(App.getInstance().getToken(), fileKey, "2"));
        }
        // The error report carries the server address as JSON, so it goes out even when the upload
        // never produced a key.
        fire(ApiClient.getApi().reportError(AppUtils.getAppVersionName(), Build.MODEL, new Gson().toJson(address), error));
    }

    /**
     * Runs on the io scheduler with empty handlers, so a failed report is dropped instead of
     * reaching RxJava's global error handler; these calls are not in disposables, so release does
     * not cancel them.
     */
    private static void fire(Observable<? extends BaseSocketBean> call) {
        call.subscribeOn(Schedulers.io()).subscribe(bean -> { }, e -> { });
    }

    /**
     * Calling it again after disposal does nothing.
     */
    private void stopPolling() {
        if (polling != null && !polling.isDisposed()) {
            polling.dispose();
        }
    }

    /**
     * Cancels the poll, the download and pending calls, and drops the screen and views; title,
     * type, fileBean and address stay until the next startConvert overwrites them.
     */
    public void release() {
        stopPolling();
        FileDownloader.getInstance().cancel();
        disposables.dispose();
        disposables = new CompositeDisposable();
        activity = null;
        hint = null;
        redown = null;
    }
}

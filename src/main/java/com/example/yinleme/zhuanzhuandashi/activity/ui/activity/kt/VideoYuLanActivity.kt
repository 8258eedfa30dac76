/*
 * Plays a local video file named by the "path" intent extra in video_yu_lan_view, drawing onto a
 * SurfaceView built in onCreate, and offers share and save actions that need App.isVip to be "1".
 * onCreate wires the click handlers, the surface callback and a PlayerListener, then passes the
 * path and surface to the view. The handled onPrepared call resizes the surface, sets the progress
 * bar maximum and starts a 100 ms RxJava timer that copies the playback position into the progress
 * bar and time label. The completed, duration and disposable fields are shared by the listener,
 * the play and pause handlers and the timer, and onDestroy disposes the timer before stopping and
 * releasing the player.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.example.yinleme.cadzhuanhuan.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_video_yu_lan.*

import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer

import unnamed.ApiClient
import unnamed.AppLogger
import unnamed.FileFormatUtil
import unnamed.FileOperationUtils
import unnamed.PlayerListener
import unnamed.ToastUtils
import unnamed.ToolRegistry
import unnamed.VideoYuLanPresenter

class VideoYuLanActivity : BaseActivity<VideoYuLanPresenter>() {
    var surfaceView: SurfaceView? = null
    var disposable: Disposable? = null
    /**
     * Set true by onCompletion and onError and cleared by onPlayClicked and the handled
     * onPrepared; it decides whether a Play tap calls start() or play().
     */
    var completed: Boolean = false//视频是否播放完了
    /**
     * Filled from getDuration() in the handled onPrepared and 0 until then, so any timer tick
     * before that skips its update whenever the position is above 0.
     */
    var duration: Int = 0
    var path: String = ""
    var mediaType: String = "video"
    var lastPosition: Long = -100
    var fileName: String = "";
    var tag: String = "";
    var videoConvertTitle: String = "视频转换";
    var baseName = ""
    var saveAction: Boolean = true;
    /**
     * onPrepared flips this on every call, so the first, third, fifth and later odd calls do the
     * sizing and timer setup, and each call between them only sets it back to true.
     */
    var firstPrepare=true;
    override fun createPresenter(): VideoYuLanPresenter {
        return VideoYuLanPresenter()
    }

    /**
     * 返回函数
     */
    private fun onBackClicked(view: View) {
        finish()
    }

    /**
     * 分享按钮点击事件
     */
    private fun onShareClicked(view: View) {
        saveAction = false;
        if (App.isVip == "1") {
            val shareIntent = Intent(Intent.ACTION_SEND)
            // The package name builds the FileProvider authority "<package>.fileprovider", which
            // must match a provider declared in the manifest for getUriForFile to succeed.
            val packageName = packageManager.getPackageInfo(packageName, 0).packageName
            val uri: Uri
            uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(this@VideoYuLanActivity, "$packageName.fileprovider", File(path))
            } else {
                Uri.fromFile(File(path))
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            // The MIME type is looked up from the file name, so the chooser lists apps that accept
            // that type.
            shareIntent.type = ToolRegistry.getInstance().getMimeType(FileFormatUtil.getFileName(path))
            val chooserIntent = Intent.createChooser(shareIntent, "分享" + FileFormatUtil.getFileName(path) + "到")
            startActivity(chooserIntent)
        } else {
            // Users without VIP go to OpenVipActivity, tagged with handleType "videoyulan".
            val intent = Intent(this@VideoYuLanActivity, OpenVipActivity::class.java)
            intent.putExtra("handleType", "videoyulan")
            startActivity(intent)
        }
    }

    /**
     * 保存按钮点击事件
     */
    private fun onSaveClicked(view: View) {
        saveAction = true;
        // From API 30 saving needs all-files access, checked with isExternalStorageManager;
        // without it a dialog is shown and nothing is saved.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                saveVideo()
            } else {
                showStoragePermissionDialog()
            }
        } else {
            if (ContextCompat.checkSelfPermission(this@VideoYuLanActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                saveVideo()
            } else {
                // The "isCheckPermissions" flag records that the runtime request was already made
                // once; later taps show showPermissionDialog instead of asking again, and the tap
                // that makes the request does not save.
                if (preferences.getBoolean("isCheckPermissions", false)) {
                    showPermissionDialog()
                } else {
                    // Runtime permission requests exist only from API 23.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        FileFormatUtil.requestPermissions(this@VideoYuLanActivity, storagePermissions)
                        preferences.putBoolean("isCheckPermissions", true)
                    }
                }
            }
        }
    }

    /**
     * 播放按钮点击事件
     */
    private fun onPlayClicked(view: View) {
        // A true getStatus() sends the tap down the pause path, and false resumes or starts
        // playback.
        if (video_yu_lan_view.getStatus()) {
            video_yu_lan_view.pause()
            disposeProgressTimer()
            updatePlayButtons(false)
        } else {
            // After completion or an error, playback resumes with start() and the progress timer is
            // started again.
            if (completed) {
                video_yu_lan_view.start()
                completed = false
                startProgressTimer()
            } else {
                // Before completion, play() is used instead of start().
                video_yu_lan_view.play()
                startProgressTimer()
            }
            updatePlayButtons(true)
        }
    }

    /**
     * 暂停按钮点击事件
     */
    private fun onPauseClicked(view: View) {
        // When getStatus() is false this does nothing and the buttons are left as they are.
        if (video_yu_lan_view.getStatus()) {
            video_yu_lan_view.pause()
            disposeProgressTimer()
            updatePlayButtons(false)
        }
    }

    /**
     * Can be called repeatedly: the field is cleared only when it holds a live subscription, and a
     * null field is skipped.
     */
    fun disposeProgressTimer() {
        if (disposable != null) {
            if (!disposable!!.isDisposed) {
                disposable?.dispose()
                disposable = null
            }
        }
    }

    /**
     * 开始进度条更新的定时任务
     */
    fun startProgressTimer() {
        // The interval emits tick numbers 0, 1, 2 and so on every 100 ms on RxJava's computation
        // scheduler; observeOn moves them to the main thread so the views can be changed. The tick
        // value itself is not used.
        Observable.interval(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    // Keeping the Disposable here is what lets disposeProgressTimer stop this
                    // timer on pause, completion or destroy.
                    disposable = d
                }
                private fun updateProgress(aLong: Long) {
                    AppLogger.log("video_yu_lan_view?.currentPosition:${video_yu_lan_view?.currentPosition}----$duration")
                    // Positions past duration are skipped; with duration 60000 and position 60050
                    // the bar and label keep their last values.
                    if (video_yu_lan_view?.getCurrentPosition()!! <= duration) {
                        activity_video_yu_lan_progressbar.progress = video_yu_lan_view?.getCurrentPosition()!!.toInt()
                        activity_video_yu_lan_nowtime.text = FileFormatUtil.formatDuration(video_yu_lan_view?.getCurrentPosition()!!)
                    }
                }

                override fun onNext(aLong: Long) {
                    updateProgress(aLong)
                }

                // Timer errors are ignored, and interval never completes on its own.
                override fun onError(e: Throwable) {}
                override fun onComplete() {}
            })
    }

    /**
     * 更新播放和暂停按钮的显示状态
     */
    fun updatePlayButtons(isPlaying: Boolean) {
        if (isPlaying) {
            activity_video_yu_lan_play.visibility = View.GONE
            activity_video_yu_lan_btn_pause.visibility = View.VISIBLE
        } else {
            activity_video_yu_lan_play.visibility = View.VISIBLE
            activity_video_yu_lan_btn_pause.visibility = View.GONE
        }
    }

    fun fetchFileInfo(type: String, fileKey: String) {
        // The token, file key and type are sent on the io scheduler, and the result is delivered
        // on the main thread.
        val observable = ApiClient.getApi().updateFileStatus(App.getInstance().token, fileKey, type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        observable
            .onErrorReturn {
                // 捕获异常，返回空的结果
                BaseSocketBean()
            }
            .doOnNext { response ->
            }
            .doOnError { throwable ->
            }
            .subscribe()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * 是生命周期函数
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_yu_lan)
        layout_status_height.layoutParams.height = FileFormatUtil.getStatusBarHeight(this@VideoYuLanActivity)
        // A missing extra becomes the string "null", because toString on a null String? returns
        // "null".
        path = intent.getStringExtra("path").toString()
        if (intent.getBooleanExtra("isComm", false)) {
            // Only callers that set isComm get the status call, with type "3" and the "filekey"
            // extra.
            fetchFileInfo("3", intent.getStringExtra("filekey").toString())
        }
        fileName = File(path).name
        // Keeps the name from getFileName up to its first dot, so "clip.v2.mp4" gives "clip"; with
        // no dot, indexOf returns -1 and substring(0, -1) throws.
        baseName = FileFormatUtil.getFileName(path).substring(0, FileFormatUtil.getFileName(path).indexOf("."))
        activity_video_yu_lan_title.text = FileFormatUtil.getFileName(path)
        activity_video_yu_lan_back.setOnClickListener(this::onBackClicked)
        activity_video_yu_lan_fenxiang1.setOnClickListener(this::onShareClicked)
        activity_video_yu_lan_save.setOnClickListener(this::onSaveClicked)
        // The surface fills its FrameLayout parent, and Gravity.CENTER keeps it centred after
        // onPrepared gives it the video's size.
        surfaceView = SurfaceView(this@VideoYuLanActivity)
        val params2 = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
            Gravity.CENTER
        )
        surfaceView?.layoutParams = params2
        // surfaceChanged calls start() whenever the surface's size or format changes, which
        // includes its first layout and the resize done in onPrepared.
        surfaceView?.holder!!.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {}
            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                AppLogger.log("VideoPlayerListener surfaceChanged")
                video_yu_lan_view.start()
            }
            override fun surfaceDestroyed(holder: SurfaceHolder) {}
        })
        video_yu_lan_view.setListener(object : PlayerListener {
            override fun onPrepared(mp: IMediaPlayer?) {
                if(firstPrepare){
                    AppLogger.log("VideoPlayerListener onPrepared")
                    firstPrepare=false
                    var videoWidth: Int = mp!!.videoWidth
                    var videoHeight: Int = mp.videoHeight
                    AppLogger.log("videoWidth==" + videoWidth + " /videoHeight==" + videoHeight)
                    // 按 SurfaceView 的尺寸等比缩放视频画面
                    if (videoHeight > surfaceView!!.height) {
                        val f = surfaceView!!.height.toFloat() / videoHeight
                        videoHeight = surfaceView!!.height
                        videoWidth = (videoWidth * f).toInt()
                    } else if (videoWidth > surfaceView!!.width) {
                        val f = surfaceView!!.width.toFloat() / videoWidth
                        videoWidth = surfaceView!!.width
                        videoHeight = (videoHeight * f).toInt()
                    } else if (videoHeight < surfaceView!!.height) {
                        val f = surfaceView!!.height.toFloat() / videoHeight
                        videoHeight = surfaceView!!.height
                        videoWidth = (videoWidth * f).toInt()
                    }
                    val params: FrameLayout.LayoutParams = surfaceView!!.layoutParams as FrameLayout.LayoutParams
                    params.height = videoHeight
                    params.width = videoWidth
                    surfaceView!!.layoutParams = params
                    // The progress bar maximum and the timer's position checks use the same value
                    // from getDuration(), converted to Int.
                    val maxJinDu = video_yu_lan_view.getDuration().toInt()
                    duration = maxJinDu
                    AppLogger.log("maxJinDu==$maxJinDu")
                    activity_video_yu_lan_progressbar.max = maxJinDu
                    activity_video_yu_lan_alltime.text = FileFormatUtil.formatDuration(duration.toLong())
                    // Preparation sets the buttons to the playing state and starts the timer
                    // without a tap.
                    updatePlayButtons(true)
                    startProgressTimer()
                    completed = false
                }else{
                    firstPrepare=true
                }
            }
            // Stops the timer, fills the bar to duration and marks completion, so the next Play
            // tap uses start().
            override fun onCompletion(mp: IMediaPlayer?) {
                AppLogger.log("VideoPlayerListener onCompletion")
                completed = true
                disposeProgressTimer()
                activity_video_yu_lan_progressbar.setProgress(duration)
                updatePlayButtons(false)
            }
            // Shows the Play button and marks completion, so the next tap takes the start() path;
            // the timer is not disposed here.
            override fun onError(mp: IMediaPlayer?, what: Int, extra: Int): Boolean {
                AppLogger.log("VideoPlayerListener onError")
                updatePlayButtons(false)
                completed = true
                return false
            }

            override fun onInfo(mp: IMediaPlayer?, what: Int, extra: Int): Boolean {
                AppLogger.log("VideoPlayerListener onInfo")
                return false
            }

            override fun onBufferingUpdate(mp: IMediaPlayer?, percent: Int) {
                AppLogger.log("VideoPlayerListener onBufferingUpdate")
            }

            override fun onSeekComplete(mp: IMediaPlayer?) {
                AppLogger.log("VideoPlayerListener onSeekComplete")
            }

            override fun onVideoSizeChanged(mp: IMediaPlayer?, width: Int, height: Int, sarNum: Int, sarDen: Int) {
                AppLogger.log("VideoPlayerListener onVideoSizeChanged")
            }
        })
        // The listener is set before this call, so callbacks raised while loading reach it.
        video_yu_lan_view.setDataSource(path, surfaceView)
        activity_video_yu_lan_play.setOnClickListener(this::onPlayClicked)
        activity_video_yu_lan_btn_pause.setOnClickListener(this::onPauseClicked)
    }


    override fun onDestroy() {
        // The timer is disposed first so that no tick reads the player after stop and release;
        // native_profileEnd is a static call on IjkMediaPlayer.
        disposeProgressTimer()
        video_yu_lan_view.stop()
        video_yu_lan_view.release()
        IjkMediaPlayer.native_profileEnd()
        super.onDestroy()
    }

    override fun onResume() {
        // Runs on each return to the screen, for example from OpenVipActivity, so the VIP badges
        // on share and save follow the current App.isVip.
        super.onResume()
        if (App.isVip == "1") {
            activity_video_yu_lan_fenxiang1_vip.visibility = View.GONE
            activity_video_yu_lan_save_vip.visibility = View.GONE
        } else {
            activity_video_yu_lan_fenxiang1_vip.visibility = View.VISIBLE
            activity_video_yu_lan_save_vip.visibility = View.VISIBLE
        }
    }

    /**
     * 保存视频
     */
    fun saveVideo() {
        // The copy goes to DCIM/<baseName>_转转大师.<type>, where type comes from getFileType on the
        // source path. An existing file there is never overwritten; the same saved message is
        // shown instead.
        if (App.isVip == "1") {
            val newPaht: String =
                (Environment.getExternalStorageDirectory().path + "/DCIM/" + baseName + "_转转大师." + FileFormatUtil.getFileType(path))
            val newfile: File = File(newPaht)
            if (newfile.exists()) {
                ToastUtils.show("文件已保存在: 内部存储/DCIM/" + baseName + "_转转大师." + FileFormatUtil.getFileType(path))
                return
            }
            AppLogger.log("newPaht===" + newPaht)
            FileOperationUtils.copyFile(path, newPaht)
            AppLogger.log("newPath:" + newPaht)
            // The media scan makes the new copy visible to gallery apps.
            FileFormatUtil.notifyMediaScan(this@VideoYuLanActivity, newPaht)
            ToastUtils.show("文件已保存在: 内部存储/DCIM/" + baseName + "_转转大师." + FileFormatUtil.getFileType(path))
        } else {
            // Unlike the share path, this opens OpenVipActivity without a handleType extra.
            val intent = Intent(this@VideoYuLanActivity, OpenVipActivity::class.java)
            startActivity(intent)
        }
    }
}

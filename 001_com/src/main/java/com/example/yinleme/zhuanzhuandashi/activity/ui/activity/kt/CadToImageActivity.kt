package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Message

import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean

import java.io.File

import unnamed.AppLogger
import unnamed.EncryptUtils
import unnamed.FFmpegRunner
import unnamed.FileFormatUtil
import unnamed.FileOperationUtils
import unnamed.ThreadPoolUtils
import unnamed.ToastUtils
import unnamed.ZipUtils

/**
 * CAD 转图片：
 *  - 多个输出文件时打包为 ZIP
 *  - mode=0 先转灰度再处理
 */

class CadToImageActivity : BaseActivity<CadToImagePresenter>() {

    override fun createPresenter(): CadToImagePresenter = CadToImagePresenter()

    /**
     * 处理转换流程中的消息：
     *  1) 转换结束：成功则进入成功页
     *  2) 处理转换输出：重命名、灰度或位图处理、打包
     *  3) 灰度转换完成
     *  4) 位图处理完成
     */
    class ConvertHandler(private val owner: CadToImageActivity) : Handler() {
        // The no-argument Handler() binds to the looper of the thread that creates it, so messages
        // sent from pool threads are handled there. Codes: 1 = conversion ended, 2 = post-process
        // output, 3 = grayscale done, 4 = bitmap step done.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    // 转换结束：判断状态并跳转
                    owner.dismissLoadingDialog()
                    if (owner.isConvertValid()) {
                        var intent = Intent(owner, ConvertSuccessActivity::class.java)
                        intent.putExtra("path", owner.getSavedPath())
                        intent.putExtra("title", owner.getTitleText())
                        intent.putExtra("down", "")
                        intent.putExtra("filekey", owner.getFileKey())
                        intent.putExtra("type", owner.getConvertType())
                        owner.startActivity(intent)
                        owner.finish()
                    } else {
                        ToastUtils.show("转换失败!")
                        // Status "2" marks a failed conversion. The loading dialog has already
                        // been dismissed above.
                        owner.setErrorStatus("2")
                    }
                }
                2 -> { // 处理转换输出
                    val fileInfo: FileInForBean? = owner.getFileInfo()
                    val name = fileInfo?.getName()
                    // Example: name "plan.dwg" with extension "png" gives exs ".dwg", fileName
                    // "plan" and newName "plan.png". replace changes every occurrence of exs, not
                    // just the last one. A null file info or name throws at name!!.
                    val exs = "." + FileFormatUtil.getExtension(name)
                    var fileName = name!!.replace(exs, "")
                    var newName = name.replace(exs, "." + owner.getExtension())
                    val outFiles = File(owner.getInputDir()).listFiles()
                    // 多张图：统一 zip；单张：直接导出对应格式
                    if (outFiles != null && outFiles.size > 1) {
                        newName = name.replace(exs, ".zip")
                    }
                    newName = FileFormatUtil.cheCkName(newName, App.APP_DOWN_PATH)
                    owner.setDownloadName(newName)
                    owner.setMd5(
                        EncryptUtils.encryptMD5ToString(owner.mApp.getSecretKey() + newName + System.currentTimeMillis() + FileFormatUtil.getRandomCode(10)).lowercase(java.util.Locale.getDefault())
                    )
                    owner.recordAction(newName, "cad2img")
                    // The saved path is set before the validity check, so it is already in place
                    // when the failure branch runs.
                    owner.setSavedPath(App.APP_DOWN_PATH + newName)

                    if (owner.isConvertValid()) {
                        // Branch order matters. Mode "1" with quality "100" is checked first, then
                        // mode "0" at any quality, then any quality other than "100". Quality
                        // "100" with any other mode matches no branch.
                        if ("1" == owner.getMode() && "100" == owner.getQuality()) {
                            // 原图：加前缀重命名后直接打包
                            val list = File(owner.getInputDir()).listFiles()
                            val files = ArrayList<String>()
                            for (f in list) {
                                val fn = f.getName()
                                FileOperationUtils.copyFile(f.getAbsolutePath(), fileName + "_" + fn)
                                files.add(owner.getInputDir() + fileName + "_" + fn)
                            }
                            if (ZipUtils.zip(files, App.APP_DOWN_PATH + owner.getDownloadName())) {
                                val intent = Intent(owner, ConvertSuccessActivity::class.java)
                                intent.putExtra("path", owner.getSavedPath()); intent.putExtra("title", owner.getTitleText()); intent.putExtra("down", ""); intent.putExtra("filekey", owner.getFileKey()); intent.putExtra("type", owner.getConvertType())
                                owner.startActivity(intent); owner.finish()
                            } else { ToastUtils.show("转换失败!"); owner.setErrorStatus("2") }
                            owner.dismissLoadingDialog()
                        } else if ("0" == owner.getMode()) {
                            // 逐个文件转灰度
                            owner.setWorkDir(App.APP_TEMP_PATH + System.currentTimeMillis() + "/")
                            FileFormatUtil.clearDir(owner.getWorkDir())
                            val n = outFiles!!.size
                            for (i in 0 until n) {
                                // One task per output file. The tasks run concurrently on the
                                // pool.
                                ThreadPoolUtils.getInstance().execute(GrayscaleTask(fileName, outFiles, i, owner, this))
                            }
                        } else if ("100" != owner.getQuality()) {
                            // 先给每个输出文件加前缀重命名，再处理
                            var files = File(owner.getInputDir()).listFiles()
                            for (f in files) {
                                val fn = f.getName()
                                FileOperationUtils.copyFile(f.getAbsolutePath(), fileName + "_" + fn)
                            }
                            // The dir is re-listed after copying so the bitmap tasks see the
                            // current contents.
                            files = File(owner.getInputDir()).listFiles()
                            // Formats other than jpg/jpeg skip the bitmap step, and the whole
                            // input dir is zipped as-is.
                            if ("jpg" != owner.getExtension() && "jpeg" != owner.getExtension()) {
                                // 直接将输出目录打包
                                val list = File(owner.getInputDir()).listFiles()
                                val files2 = ArrayList<String>(); for (f in list) files2.add(f.getAbsolutePath())
                                if (ZipUtils.zip(files2, App.APP_DOWN_PATH + owner.getDownloadName())) {
                                    val intent = Intent(owner, ConvertSuccessActivity::class.java)
                                    intent.putExtra("path", App.APP_DOWN_PATH + owner.getDownloadName()); intent.putExtra("title", owner.getTitleText()); intent.putExtra("down", ""); intent.putExtra("filekey", owner.getFileKey()); intent.putExtra("type", owner.getConvertType())
                                    owner.startActivity(intent); owner.finish()
                                } else { owner.setErrorStatus("2") }
                                owner.dismissLoadingDialog()
                            } else {
                                // jpg/jpeg：逐个解码为 Bitmap 处理后再打包
                                owner.setTempDir(App.APP_TEMP_PATH + System.currentTimeMillis() + "/")
                                FileFormatUtil.clearDir(owner.getTempDir())
                                val n = files!!.size
                                for (i in 0 until n) ThreadPoolUtils.getInstance().execute(PageBitmapTask(files, i, owner, this))
                            }
                        }
                    } else { ToastUtils.show("转换失败!"); owner.setErrorStatus("2") }
                }
                3 -> { // 灰度转换完成
                    // After grayscale, jpg/jpeg still go through the bitmap step, reading from the
                    // work dir. Other formats are zipped straight from the work dir.
                    if ("100" != owner.getQuality()) {
                        if ("jpg" == owner.getExtension() || "jpeg" == owner.getExtension()) {
                            owner.setTempDir(App.APP_TEMP_PATH + System.currentTimeMillis() + "/")
                            FileFormatUtil.clearDir(owner.getTempDir())
                            val files = File(owner.getWorkDir()).listFiles()
                            val n = files!!.size
                            for (i in 0 until n) ThreadPoolUtils.getInstance().execute(FileBitmapTask(files, i, owner, this))
                        } else {
                            val list = File(owner.getWorkDir()).listFiles()
                            val files = ArrayList<String>(); for (f in list) files.add(f.getAbsolutePath())
                            if (ZipUtils.zip(files, App.APP_DOWN_PATH + owner.getDownloadName())) {
                                val intent = Intent(owner, ConvertSuccessActivity::class.java)
                                intent.putExtra("path", App.APP_DOWN_PATH + owner.getDownloadName()); intent.putExtra("title", owner.getTitleText()); intent.putExtra("down", ""); intent.putExtra("filekey", owner.getFileKey()); intent.putExtra("type", owner.getConvertType())
                                owner.startActivity(intent); owner.finish()
                            } else { owner.setErrorStatus("2") }
                            owner.dismissLoadingDialog()
                        }
                    } else {
                        val list = File(owner.getWorkDir()).listFiles()
                        val files = ArrayList<String>(); for (f in list) files.add(f.getAbsolutePath())
                        if (ZipUtils.zip(files, App.APP_DOWN_PATH + owner.getDownloadName())) {
                            val intent = Intent(owner, ConvertSuccessActivity::class.java)
                            intent.putExtra("path", App.APP_DOWN_PATH + owner.getDownloadName()); intent.putExtra("title", owner.getTitleText()); intent.putExtra("down", ""); intent.putExtra("filekey", owner.getFileKey()); intent.putExtra("type", owner.getConvertType())
                            owner.startActivity(intent); owner.finish()
                        } else { owner.setErrorStatus("2") }
                        owner.dismissLoadingDialog()
                    }
                }
                4 -> { // 位图处理完成后打包
                    // Everything currently in the temp dir goes into the zip.
                    val list = File(owner.getTempDir()).listFiles()
                    val files = ArrayList<String>(); for (f in list) files.add(f.getAbsolutePath())
                    if (ZipUtils.zip(files, App.APP_DOWN_PATH + owner.getDownloadName())) {
                        val intent = Intent(owner, ConvertSuccessActivity::class.java)
                        intent.putExtra("path", App.APP_DOWN_PATH + owner.getDownloadName()); intent.putExtra("title", owner.getTitleText()); intent.putExtra("down", ""); intent.putExtra("filekey", owner.getFileKey()); intent.putExtra("type", owner.getConvertType())
                        owner.startActivity(intent); owner.finish()
                    } else { owner.setErrorStatus("2") }
                    owner.dismissLoadingDialog()
                }
                else -> {}
            }
        }

        // 单个文件任务：解码为 Bitmap 并交给 addPage 处理
        class PageBitmapTask(private val files: Array<File>?, private val index: Int, private val owner: CadToImageActivity, private val handler: ConvertHandler) : Runnable {
            override fun run() {
                val bitmap = BitmapFactory.decodeFile(files!![index].getAbsolutePath())
                owner.addPage(bitmap, files[index].getName())
                // Only the task for the last index posts message 4. Tasks for the other indexes
                // post nothing.
                if (index == files.size - 1) { val msg = Message(); msg.what = 4; handler.sendMessage(msg) }
            }
        }

        // 灰度任务：对单个输入文件进行灰度转换
        class GrayscaleTask(private val fileName: String?, private val files: Array<File>?, private val index: Int, private val owner: CadToImageActivity, private val handler: ConvertHandler) : Runnable {
            override fun run() {
                // Quotes in the output name become '_' so that quoteArg can wrap the work-dir path
                // safely.
                val grayName = (fileName + "_" + files!![index].getName()).replace('\'', '_').replace('"', '_')
                // Each path is wrapped so it is passed as one argument. For example, a'b.png
                // becomes "a'b.png" and x.png becomes 'x.png'. hue=s=0 removes saturation, and -y
                // overwrites an existing output.
                val session = FFmpegRunner.execute("-i " + quoteArg(files[index].getAbsolutePath()) + " -vf hue=s=0 -c:a copy -y " + quoteArg(owner.getWorkDir() + grayName))
                if (session.getSession().getReturnCode() == 0) {
                    // Only the task for the last index posts message 3, and only when its own
                    // FFmpeg run returns 0. If that last run fails, message 3 is never sent.
                    if (index == files.size - 1) { val m = Message(); m.what = 3; handler.sendMessage(m) }
                }
            }

            // 命令行参数加引号，使路径作为单个参数传递
            private fun quoteArg(value: String): String =
                if (value.contains('\'')) "\"" + value.replace('"', '_') + "\"" else "'" + value + "'"
        }

        // 文件位图任务：对灰度输出目录中的单个文件处理
        class FileBitmapTask(private val files: Array<File>?, private val index: Int, private val owner: CadToImageActivity, private val handler: ConvertHandler) : Runnable {
            override fun run() {
                val bitmap = BitmapFactory.decodeFile(files!![index].getAbsolutePath())
                owner.addPage(bitmap, files[index].getName())
                // Same rule as PageBitmapTask: only the last index posts message 4.
                if (index == files.size - 1) { val msg = Message(); msg.what = 4; handler.sendMessage(msg) }
            }
        }
    }

    /**
     * The fallback returns an empty BaseSocketBean instead of an error, and onUpdateError ignores
     * failures, so update errors never reach the user.
     */
    companion object {
        // 请求出错时返回空的 BaseSocketBean
        val socketErrorFallback: (Throwable) -> BaseSocketBean = { throwable -> BaseSocketBean() }

        // 更新成功时记录日志
        val onUpdateSuccess: (BaseSocketBean) -> Unit = { AppLogger.log("更新成功!") }

        // 更新出错时不做处理
        val onUpdateError: (Throwable) -> Unit = { }
    }
}

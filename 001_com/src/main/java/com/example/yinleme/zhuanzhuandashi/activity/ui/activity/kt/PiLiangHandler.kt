package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Handler
import android.os.Message
import android.view.View
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import java.io.File
import java.util.ArrayList
import unnamed.EncryptHelper
import unnamed.FileFormatUtil
import unnamed.FileOperationUtils
import unnamed.ThreadPoolManager
import unnamed.ToolRegistry
import unnamed.ZipHelper

/**
 * Main-thread handler for batch conversion results. what 1 finishes a single-file conversion, 3
 * handles CAD-to-image output, 4 zips or re-encodes the files in the temp dir, 5 zips the jpg dir,
 * and 6 only refreshes progress.
 */
class PiLiangHandler(
    private val owner: PiLiangActivity
) : Handler() {

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        // Cast before the what check, so every message, what 6 included, must carry a
        // FileInForBean in obj. A null or other object throws here.
        val finalBean: FileInForBean = msg.obj as FileInForBean
        if (msg.what == 1) {
            owner.cancelTimer(owner.getProgressTimer())
            if (owner.isConvertSuccess()) {
                // Every success path sets this same value on the owner before the bean copies it
                // as its progress.
                owner. setProgressValue(360)
                finalBean.progress = ( owner.getProgressValue())
                finalBean.status = (2)
                finalBean.setFilekey(finalBean.key)
                finalBean.setDownUrl("")
                finalBean.newSize = (FileOperationUtils.getFileSize(finalBean.newFilePath))
                owner.getFileAdapter()?.notifyItemChanged(finalBean.mindex)
                owner. setConverting(false)
                // Local tools report nothing to the server on success. On failure they delete
                // their partial output instead of reporting "2".
                if (ToolRegistry.getInstance().isLocalTool(owner.getFromType(),
                        owner. getToType()
                    )
                ) {
                } else {
                    owner. reportFileStatus("3", finalBean.key)
                }
                owner. onConvertFinished()
                FileFormatUtil.scanFile(owner, finalBean.newFilePath)
                // The next file starts one second later through a separate post, not from inside
                // this handleMessage call.
                Handler().postDelayed({
                    owner.processNext()
                }, 1000)
            } else {
                // A new, unattached View is passed only to satisfy the callback signature.
                owner. onConvertFailed(View(owner), finalBean)
                if (ToolRegistry.getInstance().isLocalTool(owner.getFromType(),
                        owner. getToType()
                    )
                ) {
                    // Removes the leftover output of a failed local conversion so it does not look
                    // like a finished result.
                    val file = File(finalBean.newFilePath)
                    if (file.exists()) {
                        file.delete()
                    }
                } else {
                    owner. reportFileStatus("2", finalBean.key)
                }
            }
        } else if (msg.what == 3) {
            //CAD转图片
            val fileNames = arrayOfNulls<String>(4)
            fileNames[3] =
                finalBean.name
            // Example: name "plan.dwg" with target "png" gives ".dwg", then "plan", "plan.png" and
            // "plan.zip". replace removes every occurrence of the extension, not only the trailing
            // one.
            val gouxuan = "." + FileFormatUtil.getExtension(fileNames[3])
            fileNames[0] = fileNames[3]!!.replace(
                gouxuan, "")
            fileNames[1] = fileNames[3]!!.replace(
                gouxuan, "." + owner. getTargetFormat())
            fileNames[2] = fileNames[3]!!.replace(
                gouxuan, ".zip")
            val files = File(owner.getOutputDir()).listFiles()

            // More than one file in the output dir means the result is a zip name. Otherwise it is
            // the single image name. A null listing also falls to the single name.
            val strings = FileFormatUtil.cheCkName(
                if (files != null && files.size > 1) fileNames[2] else fileNames[1],
                App.APP_DOWN_PATH
            )

            owner. setNewFileName(
                strings
            )
            // The key mixes the user id, the file name, the current millis and a 10-character
            // random code, so each call yields a different lowercase MD5 hex.
            owner.setFileKey(
                EncryptHelper.encryptMD5ToString(
                    (owner.mApp.getUserId() + strings
                            + System.currentTimeMillis() + FileFormatUtil.getRandomCode(10))
                ).lowercase()
            )

            // The key and output path are stored before the success check, so the failure branch
            // below reports this same key.
            finalBean.key = owner. getFileKey()
            owner. addFileRecord(finalBean, strings, "cad2img")
            owner.setOutputFilePath(App.APP_DOWN_PATH + strings)
            finalBean.newFilePath = (owner.getOutputFilePath())
            if (owner.isConvertSuccess()) {
                // Each output is renamed with the base name as a prefix, for example "page1.png"
                // becomes "plan_page1.png". The list joins getOutputDir() and the name directly,
                // so that dir must end with a separator.
                if ("1" == owner.getServerMode() && "100" == owner.getQuality()) {
                    owner. cancelTimer(owner.getProgressTimer())
                    val files1 =
                        File(owner.getOutputDir()).listFiles()
                    val list = ArrayList<String>()
                    // listFiles() returns null when the dir is missing or unreadable, and
                    // iterating it then throws.
                    for (file in files1) {
                        val name = file.name
                        FileOperationUtils.rename(
                            file.absolutePath,
                            fileNames[0] + "_" + name
                        )
                        list.add(owner.getOutputDir() + fileNames[0] + "_" + name)
                    }
                    if (ZipHelper.zipFiles(
                            list,
                            App.APP_DOWN_PATH + owner.getZipName()
                        )
                    ) {
                        owner. setProgressValue(360)
                        finalBean.progress = (owner.getProgressValue())
                        finalBean.status = (2)
                        finalBean.setFilekey(finalBean.key)
                        finalBean.setDownUrl("")
                        finalBean.newSize = (FileOperationUtils.getFileSize(finalBean.newFilePath))
                        owner.getFileAdapter()?.notifyItemChanged(
                            finalBean.mindex)
                        owner. setConverting(false)
                        owner. reportFileStatus("3",
                            finalBean.key)
                        owner. onConvertFinished()
                        Handler().postDelayed({
                            owner.processNext()
                        }, 1000)
                    } else {
                        owner. onConvertFailed(View(owner), finalBean)
                        owner. reportFileStatus("2", finalBean.key)
                    }
                } else if ("0" == owner.getServerMode()) {
                    owner. setTempDir(App.APP_TEMP_PATH + System.currentTimeMillis() + "/")
                    FileFormatUtil.createDir(owner.getTempDir())
                    // Reuses the listing taken before the rename branch. The non-null assertion
                    // throws if the output dir could not be listed.
                    for (i in files!!.indices) {
                        val heavyTaskmini =
                            PiLiangTask1(
                                fileNames[0],
                                files,
                                i,
                                owner,
                                finalBean, this
                            )
                        ThreadPoolManager.getInstance().execute(heavyTaskmini)
                    }
                } else if ("100" != owner.getQuality()) {
                    val files2 =
                        File(owner.getOutputDir()).listFiles()
                    for (file in files2) {
                        val name =file.name
                        FileOperationUtils.rename(
                            file.absolutePath,
                            fileNames[0] + "_" + name
                        )
                    }
                    // Listed again because the File objects from files2 still hold the pre-rename
                    // names.
                    val files3 = File(owner.getOutputDir()).listFiles()
                    if (owner. getTargetFormat() == "jpg" || owner.getTargetFormat() == "jpeg") {
                        // A fresh timestamp-named dir per batch, so re-encoded jpgs never mix with
                        // an earlier run.
                        owner.setJpgDir(App.APP_TEMP_PATH + System.currentTimeMillis() + "/")
                        FileFormatUtil.createDir(owner.getJpgDir())
                        for (i in files3!!.indices) {
                            val heavyTaskminiII =
                                PiLiangTask2(
                                    files3,
                                    i,
                                    owner,
                                    finalBean,this

                                )
                            ThreadPoolManager.getInstance().execute(heavyTaskminiII)
                        }
                    } else {
                        // For formats other than jpg/jpeg the renamed files are zipped as they
                        // are, with no re-encoding step.
                        owner. cancelTimer(owner.getProgressTimer())
                        val files4 = File(owner.getOutputDir()).listFiles()
                        val list = ArrayList<String>()
                        for (file in files4) {
                            val path = file.absolutePath
                            list.add(path)
                        }
                        if (ZipHelper.zipFiles(
                                list,
                                App.APP_DOWN_PATH + owner.getZipName()
                            )
                        ) {
                            owner.setProgressValue(360)
                            finalBean.setProgress(owner.getProgressValue())
                            finalBean.setStatus(2)
                            finalBean.setFilekey(finalBean.key)
                            finalBean.setDownUrl("")
                            finalBean.setNewSize(
                                FileOperationUtils.getFileSize(finalBean.newFilePath)
                            )
                            owner.getFileAdapter()?.notifyItemChanged(
                                finalBean.mindex)
                            owner. setConverting(false)
                            owner. reportFileStatus("3", finalBean.key)
                            owner. onConvertFinished()
                            Handler().postDelayed({
                                owner.processNext()
                            }, 1000)
                        } else {
                            owner. onConvertFailed(View(owner), finalBean)
                            owner. reportFileStatus("2", finalBean.key)
                        }
                    }
                }
            } else {
                owner. cancelTimer(owner.getProgressTimer())
                owner. onConvertFailed(View(owner), finalBean)
                owner. reportFileStatus("2", finalBean.key)
            }
        } else if (msg.what == 4) {
            // Non-jpg targets, or quality "100", zip the temp dir directly. jpg/jpeg below quality
            // "100" is re-encoded by PiLiangTask3 first.
            if ("100" != owner.getQuality()) {
                if (owner.getTargetFormat() != "jpg" && owner.getTargetFormat() != "jpeg") {
                    val files1 = File(owner.getTempDir()).listFiles()
                    val list = ArrayList<String>()
                    for (file in files1) {
                        val path = file.absolutePath
                        list.add(path)
                    }
                    val f = ZipHelper.zipFiles(
                        list,
                        App.APP_DOWN_PATH + owner.getZipName()
                    )
                    // The timer stops after zipping whether or not the zip succeeded.
                    owner. cancelTimer(owner.getProgressTimer())
                    if (f) {
                        owner. setProgressValue(360)
                        finalBean.setProgress(owner.getProgressValue())
                        finalBean.setStatus(2)
                        finalBean.setFilekey(finalBean.key)
                        finalBean.setDownUrl("")
                        finalBean.setNewSize(
                            FileOperationUtils.getFileSize(finalBean.newFilePath)
                        )
                        owner.getFileAdapter()?.notifyItemChanged(
                            finalBean.mindex)
                        owner. setConverting(false)
                        owner. reportFileStatus("3", finalBean.key)
                        owner. onConvertFinished()
                        Handler().postDelayed({
                            owner.processNext()
                        }, 1000)
                    } else {
                        owner. onConvertFailed(View(owner), finalBean)
                        owner. reportFileStatus("2", finalBean.key)
                    }
                } else {
                    owner.setJpgDir(App.APP_TEMP_PATH + System.currentTimeMillis() + "/")
                    FileFormatUtil.createDir(owner.getJpgDir())
                    // The non-null assertion throws if the temp dir cannot be listed.
                    val files2 = File(owner.getTempDir()).listFiles()
                    for (i in files2!!.indices) {
                        val heavyTaskmini =
                            PiLiangTask3(
                                files2,
                                i,
                                owner,
                                finalBean,
                                this
                            )
                        ThreadPoolManager.getInstance().execute(heavyTaskmini)
                    }
                }
            } else {
                val files1 = File(owner.getTempDir()).listFiles()
                val list = ArrayList<String>()
                for (file in files1) {
                    val path = file.absolutePath
                    list.add(path)
                }
                val f = ZipHelper.zipFiles(
                    list,
                    App.APP_DOWN_PATH + owner.getZipName()
                )
                owner. cancelTimer(owner.getProgressTimer())
                if (f) {
                    owner. setProgressValue(360)
                    finalBean.setProgress(owner.getProgressValue())
                    finalBean.setStatus(2)
                    finalBean.setFilekey(finalBean.key)
                    finalBean.setDownUrl("")
                    finalBean.setNewSize(FileOperationUtils.getFileSize(finalBean.newFilePath))
                    owner.getFileAdapter()?.notifyItemChanged(finalBean.mindex)
                    owner. setConverting(false)
                    owner. reportFileStatus("3", finalBean.key)
                    owner. onConvertFinished()
                    Handler().postDelayed({
                        owner.processNext()
                    }, 1000)
                } else {
                    owner.onConvertFailed(View(owner), finalBean)
                    owner. reportFileStatus("2", finalBean.key)
                }
            }
        } else if (msg.what == 5) {
            // Zips whatever is in the jpg dir at this moment, so every re-encode must have written
            // its file before this message arrives.
            val files1 = File(owner.getJpgDir())
                .listFiles()
            val list = ArrayList<String>()
            for (file in files1) {
                val path = file.absolutePath
                list.add(path)
            }
            val f = ZipHelper.zipFiles(list, App.APP_DOWN_PATH + owner.getZipName())
            owner. cancelTimer(owner.getProgressTimer())
            if (f) {
                owner. setProgressValue(360)
                finalBean.setProgress(owner.getProgressValue())
                finalBean.setStatus(2)
                finalBean.setFilekey(finalBean.key)
                finalBean.setDownUrl("")
                finalBean.setNewSize(FileOperationUtils.getFileSize(finalBean.newFilePath))
                owner.getFileAdapter()?.notifyItemChanged(finalBean.mindex)
                owner. setConverting(false)
                owner. reportFileStatus("3", finalBean.key)
                Handler().postDelayed({
                    owner.processNext()
                }, 1000)
            } else {
                owner. onConvertFailed(View(owner), finalBean)
                owner. reportFileStatus("2", finalBean.key)
            }
        } else if (msg.what == 6) {
            // Only the progress view changes. The bean cast above still requires obj to be set.
            owner. refreshProgress()
        }
    }
}

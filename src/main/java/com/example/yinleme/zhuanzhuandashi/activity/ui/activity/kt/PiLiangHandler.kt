/*
 * Finishes a converted file on the main thread, depending on the message's what code. For
 * CAD-to-image output it names the result, saves a local record, and then picks a path from
 * owner.colorType, owner.cadDataQuality and owner.imageDataFormat. Some paths zip the files right
 * away. Others send one pool task per file, and the task that finishes last posts the next what
 * back to this handler, which then zips tempDir or saveFolder. The paths share state on owner:
 * downloadPath, tempDir, saveFolder, newFileName and outputPath. Each path ends in the same
 * success or failure steps, and a delayed processNext follows success.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Handler
import android.os.Message
import android.view.View
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import java.io.File
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger
import com.blankj.utilcode.util.EncryptUtils
import unnamed.FileFormatUtil
import unnamed.FileOperationUtils
import unnamed.ThreadPoolManager
import unnamed.ToolRegistry
import com.blankj.utilcode.util.ZipUtils

/**
 * Main-thread handler for batch conversion results. what 1 finishes a single-file conversion, 3
 * handles CAD-to-image output, 4 zips or re-encodes the files in the temp dir, 5 zips the jpg dir,
 * and 6 (the folder record of an image batch is saved) shows where the files are.
 */
class PiLiangHandler(
    private val owner: PiLiangActivity
) : Handler() {
    // Counts the pool tasks of one step (PiLiangTask1/2); the one that finishes last posts the next what.
    val finished = AtomicInteger()


    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        // Every message is cast to FileInForBean before the what code is checked, so a message
        // with any other obj throws ClassCastException, whatever its what.
        val finalBean: FileInForBean = msg.obj as FileInForBean
        if (msg.what == 1) {
            owner.disposeSafe(owner.localDisposable)
            // taskHandled decides success or failure; on success the bean gets progress 360,
            // status 2 and its new file size, and its list row is redrawn.
            if (owner.taskHandled) {
                owner.currentProgress = 360
                finalBean.progress = ( owner.currentProgress)
                finalBean.status = (2)
                finalBean.setFilekey(finalBean.key)
                finalBean.setDownUrl("")
                finalBean.newSize = (FileOperationUtils.getFileSize(finalBean.newFilePath))
                owner.adapter?.notifyItemChanged(finalBean.mindex)
                owner.isProcessing = false
                // For a tool that isLocalTool accepts, the empty branch means no status is
                // reported; only the other tools report "3".
                if (ToolRegistry.getInstance().isLocalTool(owner.toolTitle, owner.targetFormat)
                ) {
                } else {
                    owner. reportFileStatus("3", finalBean.key)
                }
                owner.updateProgress()
                FileFormatUtil.notifyMediaScan(owner, finalBean.newFilePath)
                // Handler() with no Looper argument binds to the thread running handleMessage, so
                // processNext runs on that thread one second later.
                Handler().postDelayed({
                    owner.processNext()
                }, 1000)
            } else {
                owner. onConvertFailed(View(owner), finalBean)
                // After a failed local-tool conversion the partial output at newFilePath is
                // deleted; a failure with any other tool is reported as "2" instead.
                if (ToolRegistry.getInstance().isLocalTool(owner.toolTitle, owner.targetFormat)
                ) {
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
            // Four name forms of the source: [3] the original name, [0] the name without its
            // extension, [1] with the image extension, [2] with .zip. For "plan.dwg" with
            // imageDataFormat "png" that gives "plan", "plan.png" and "plan.zip".
            fileNames[3] =
                finalBean.name
            val gouxuan = "." + FileFormatUtil.getFileType(fileNames[3])
            fileNames[0] = fileNames[3]!!.replace(
                gouxuan, "")
            fileNames[1] = fileNames[3]!!.replace(
                gouxuan, "." + owner.imageDataFormat)
            fileNames[2] = fileNames[3]!!.replace(
                gouxuan, ".zip")
            // This listing is taken before any renaming below and is read only by the colorType
            // "0" path; listFiles returns null when downloadPath is not a directory, and the `!!`
            // there then throws.
            val files = File(owner.downloadPath).listFiles()

            // Every branch below ends in a zip, so the result is named .zip even for a single page.
            val strings = FileFormatUtil.getAvailableFileName(
                fileNames[2],
                App.APP_DOWN_PATH
            )

            // newFileName is the zip target in every branch below, and outputPath and newFilePath
            // point at the same file, so getFileSize measures the zip.
            owner.newFileName = strings
            // The key is the lowercased MD5 hex of the account, the chosen name, the current
            // milliseconds and a 10-character random code, so two calls give different keys even
            // for the same file name.
            owner.fileKey = (
                EncryptUtils.encryptMD5ToString(
                    (owner.app.getAccount() + strings
                            + System.currentTimeMillis() + FileFormatUtil.getRandomCode(10))
                ).lowercase()
            )

            finalBean.key = owner.fileKey
            // The record is saved with the new key before the conversion outcome is known, so a
            // failed file still has a record.
            owner.saveLocalRecord(finalBean, strings, "cad2img")
            owner.outputPath = App.APP_DOWN_PATH + strings
            finalBean.newFilePath = (owner.outputPath)
            if (owner.taskHandled) {
                // Colour "1" at quality "100" is zipped right here on the main thread, with no
                // pool tasks.
                if ("1" == owner.colorType && "100" == owner.cadDataQuality) {
                    owner.disposeSafe(owner.localDisposable)
                    val files1 =
                        File(owner.downloadPath).listFiles()
                    val list = ArrayList<String>()
                    for (file in files1) {
                        val name = file.name
                        // Each page is renamed with the base name as a prefix, e.g. "page1.png"
                        // becomes "plan_page1.png".
                        FileOperationUtils.rename(
                            file.absolutePath,
                            fileNames[0] + "_" + name
                        )
                        // The path is rebuilt by string concatenation, so downloadPath must end
                        // with a separator for it to match the renamed file.
                        list.add(owner.downloadPath + fileNames[0] + "_" + name)
                    }
                    if (ZipUtils.zipFiles(
                            list,
                            App.APP_DOWN_PATH + owner.newFileName
                        )
                    ) {
                        owner.currentProgress = 360
                        finalBean.progress = (owner.currentProgress)
                        finalBean.status = (2)
                        finalBean.setFilekey(finalBean.key)
                        finalBean.setDownUrl("")
                        finalBean.newSize = (FileOperationUtils.getFileSize(finalBean.newFilePath))
                        owner.adapter?.notifyItemChanged(
                            finalBean.mindex)
                        owner.isProcessing = false
                        owner. reportFileStatus("3",
                            finalBean.key)
                        owner.updateProgress()
                        Handler().postDelayed({
                            owner.processNext()
                        }, 1000)
                    } else {
                        owner. onConvertFailed(View(owner), finalBean)
                        owner. reportFileStatus("2", finalBean.key)
                    }
                } else if ("0" == owner.colorType) {
                    owner.tempDir = App.APP_TEMP_PATH + System.currentTimeMillis() + "/"
                    FileFormatUtil.createDir(owner.tempDir)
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
                } else if ("100" != owner.cadDataQuality) {
                    val files2 =
                        File(owner.downloadPath).listFiles()
                    for (file in files2) {
                        val name =file.name
                        FileOperationUtils.rename(
                            file.absolutePath,
                            fileNames[0] + "_" + name
                        )
                    }
                    // The folder is listed again because the File objects from before the rename
                    // still carry the old names.
                    val files3 = File(owner.downloadPath).listFiles()
                    if (owner.imageDataFormat == "jpg" || owner.imageDataFormat == "jpeg") {
                        // JPEG output goes through PiLiangTask2 into a new saveFolder; other
                        // formats are zipped straight from downloadPath below.
                        owner.saveFolder = App.APP_TEMP_PATH + System.currentTimeMillis() + "/"
                        FileFormatUtil.createDir(owner.saveFolder)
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
                        owner.disposeSafe(owner.localDisposable)
                        val files4 = File(owner.downloadPath).listFiles()
                        val list = ArrayList<String>()
                        for (file in files4) {
                            val path = file.absolutePath
                            list.add(path)
                        }
                        if (ZipUtils.zipFiles(
                                list,
                                App.APP_DOWN_PATH + owner.newFileName
                            )
                        ) {
                            owner.currentProgress = 360
                            finalBean.setProgress(owner.currentProgress)
                            finalBean.setStatus(2)
                            finalBean.setFilekey(finalBean.key)
                            finalBean.setDownUrl("")
                            finalBean.setNewSize(
                                FileOperationUtils.getFileSize(finalBean.newFilePath)
                            )
                            owner.adapter?.notifyItemChanged(
                                finalBean.mindex)
                            owner.isProcessing = false
                            owner. reportFileStatus("3", finalBean.key)
                            owner.updateProgress()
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
                // The conversion was not handled, so the disposable is released and the file is
                // marked failed without any zip.
                owner.disposeSafe(owner.localDisposable)
                owner. onConvertFailed(View(owner), finalBean)
                owner. reportFileStatus("2", finalBean.key)
            }
        } else if (msg.what == 4) {
            // Below quality "100", non-JPEG files in tempDir are zipped, and JPEG files go on to
            // PiLiangTask2 and are zipped later in what 5. At quality "100" tempDir is zipped
            // whatever the format.
            if ("100" != owner.cadDataQuality) {
                if (owner.imageDataFormat != "jpg" && owner.imageDataFormat != "jpeg") {
                    val files1 = File(owner.tempDir).listFiles()
                    val list = ArrayList<String>()
                    for (file in files1) {
                        val path = file.absolutePath
                        list.add(path)
                    }
                    val f = ZipUtils.zipFiles(
                        list,
                        App.APP_DOWN_PATH + owner.newFileName
                    )
                    // The disposable is released before the zip result is checked, so it is
                    // disposed whether the zip succeeded or not.
                    owner.disposeSafe(owner.localDisposable)
                    if (f) {
                        owner.currentProgress = 360
                        finalBean.setProgress(owner.currentProgress)
                        finalBean.setStatus(2)
                        finalBean.setFilekey(finalBean.key)
                        finalBean.setDownUrl("")
                        finalBean.setNewSize(
                            FileOperationUtils.getFileSize(finalBean.newFilePath)
                        )
                        owner.adapter?.notifyItemChanged(
                            finalBean.mindex)
                        owner.isProcessing = false
                        owner. reportFileStatus("3", finalBean.key)
                        owner.updateProgress()
                        Handler().postDelayed({
                            owner.processNext()
                        }, 1000)
                    } else {
                        owner. onConvertFailed(View(owner), finalBean)
                        owner. reportFileStatus("2", finalBean.key)
                    }
                } else {
                    // A fresh timestamped saveFolder is made for each batch, so output from
                    // earlier files is not zipped again.
                    owner.saveFolder = App.APP_TEMP_PATH + System.currentTimeMillis() + "/"
                    FileFormatUtil.createDir(owner.saveFolder)
                    val files2 = File(owner.tempDir).listFiles()
                    for (i in files2!!.indices) {
                        val heavyTaskmini =
                            PiLiangTask2(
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
                val files1 = File(owner.tempDir).listFiles()
                val list = ArrayList<String>()
                for (file in files1) {
                    val path = file.absolutePath
                    list.add(path)
                }
                val f = ZipUtils.zipFiles(
                    list,
                    App.APP_DOWN_PATH + owner.newFileName
                )
                owner.disposeSafe(owner.localDisposable)
                if (f) {
                    owner.currentProgress = 360
                    finalBean.setProgress(owner.currentProgress)
                    finalBean.setStatus(2)
                    finalBean.setFilekey(finalBean.key)
                    finalBean.setDownUrl("")
                    finalBean.setNewSize(FileOperationUtils.getFileSize(finalBean.newFilePath))
                    owner.adapter?.notifyItemChanged(finalBean.mindex)
                    owner.isProcessing = false
                    owner. reportFileStatus("3", finalBean.key)
                    owner.updateProgress()
                    Handler().postDelayed({
                        owner.processNext()
                    }, 1000)
                } else {
                    owner. onConvertFailed(View(owner), finalBean)
                    owner. reportFileStatus("2", finalBean.key)
                }
            }
        } else if (msg.what == 5) {
            // If saveFolder is not a directory, listFiles returns null and the for loop throws
            // before any status is set.
            val files1 = File(owner.saveFolder)
                .listFiles()
            val list = ArrayList<String>()
            for (file in files1) {
                val path = file.absolutePath
                list.add(path)
            }
            // The zip holds exactly the files the PiLiangTask2 tasks wrote into saveFolder and is
            // written to the same newFileName that what 3 chose.
            val f = ZipUtils.zipFiles(list, App.APP_DOWN_PATH + owner.newFileName)
            owner.disposeSafe(owner.localDisposable)
            if (f) {
                owner.currentProgress = 360
                finalBean.setProgress(owner.currentProgress)
                finalBean.setStatus(2)
                finalBean.setFilekey(finalBean.key)
                finalBean.setDownUrl("")
                finalBean.setNewSize(FileOperationUtils.getFileSize(finalBean.newFilePath))
                owner.adapter?.notifyItemChanged(finalBean.mindex)
                owner.isProcessing = false
                owner. reportFileStatus("3", finalBean.key)
                owner.updateProgress()
                Handler().postDelayed({
                    owner.processNext()
                }, 1000)
            } else {
                owner.onConvertFailed(View(owner), finalBean)
                owner. reportFileStatus("2", finalBean.key)
            }
        } else if (msg.what == 6) {
            // The folder record is saved: show the folder dialog. The bean cast above still requires obj.
            owner.showSaveFolderDialog()
        }
    }
}

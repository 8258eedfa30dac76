/*
 * Wraps the FileDownloader library so that at most one download of this class runs: each download
 * call pauses the previous task before creating the next. Completion and error callbacks forward
 * to whichever Listener is set when they fire, not when the download began. So setListener may be
 * called before or after download, and a later setListener redirects a running download's result.
 */
package unnamed;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;

/** One result download at a time, reported to the listener set last (callbacks come on the main thread). */
public class FileDownloader {
    public interface Listener {
        void onSuccess(String path);

        void onError(Throwable e);
    }

    private static final FileDownloader INSTANCE = new FileDownloader();
    private BaseDownloadTask task;
    /**
     * Read inside the callbacks; when null the outcome is dropped.
     */
    private Listener listener;

    public static FileDownloader getInstance() {
        return INSTANCE;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void download(String path, String url) {
        cancel();
        // The library class is written with its full name because this class shares its simple
        // name.
        task = com.liulishuo.filedownloader.FileDownloader.getImpl().create(url).setPath(path)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void completed(BaseDownloadTask t) {
                        if (listener != null) {
                            listener.onSuccess(t.getTargetFilePath());
                        }
                    }

                    @Override
                    protected void error(BaseDownloadTask t, Throwable e) {
                        if (listener != null) {
                            listener.onError(e);
                        }
                    }
                });
        task.start();
    }

    /**
     * Pauses without clearing the field, so a repeated cancel just pauses the same task again.
     */
    public void cancel() {
        if (task != null) {
            task.pause();
        }
    }
}

/*
 * Keeps one process-wide set of result downloads built on the FileDownloader library. addTask
 * prepares a task for a URL and target path without starting it, start attaches the caller's
 * listener and launches that last prepared task, and cancelAll pauses every task launched so far.
 * Calls must come in addTask-then-start order.
 */
package unnamed;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.List;

/** Result downloads: addTask names the file and its URL, start runs it with the caller's listener. */
public class DownloadTaskManager {
    private static final DownloadTaskManager INSTANCE = new DownloadTaskManager();
    /**
     * Tasks launched by start, kept so cancelAll can pause them.
     */
    private final List<BaseDownloadTask> started = new ArrayList<>();
    /**
     * Only the latest addTask result; a second addTask before start replaces the first, which is
     * then never launched.
     */
    private BaseDownloadTask pending;

    public static DownloadTaskManager getInstance() {
        return INSTANCE;
    }

    public void addTask(String path, String url) {
        pending = FileDownloader.getImpl().create(url).setPath(path);
    }

    public void start(FileDownloadListener listener) {
        pending.setListener(listener);
        started.add(pending);
        pending.start();
    }

    public void cancelAll() {
        for (BaseDownloadTask task : started) {
            task.pause();
        }
        started.clear();
    }
}

package unnamed;

/**
 * Syncs the output folder when App.syncData is on. The app's file sync is off (App.syncData is
 * never set and no sync API exists), so the task has nothing to do.
 */
public class DownloadTask implements Runnable {
    public DownloadTask(String dir, String source, String syncData) {
    }

    @Override
    public void run() {
    }
}

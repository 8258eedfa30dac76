package unnamed;

import android.os.SystemClock;

/** The 60 s wait before another SMS code may be asked for, shared by every screen that sends one. */
public class PhoneCodeManager {
    private static final PhoneCodeManager INSTANCE = new PhoneCodeManager();
    private long endAt;

    public static PhoneCodeManager getInstance() {
        return INSTANCE;
    }

    public void startCountdown() {
        endAt = SystemClock.elapsedRealtime() + 60_000L;
    }

    public int getRemainingSeconds() {
        long left = endAt - SystemClock.elapsedRealtime();
        return left <= 0 ? 0 : (int) ((left + 999) / 1000);
    }
}

package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.example.yinleme.zhuanzhuandashi.App;

/** Toasts from any thread; they are shown on the main thread. */
public class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(CharSequence text, int duration) {
        // a null message shows an empty toast, as Toast does on a device
        Runnable r = () -> Toast.makeText(App.getInstance(), text == null ? "" : text, duration).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }
}

/*
 * Builds a dial intent from a phone number and starts it from the application context.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import com.example.yinleme.zhuanzhuandashi.App;

/** Opens the dialer with a number filled in. */
public class PhoneCallHelper {
    private static final PhoneCallHelper INSTANCE = new PhoneCallHelper();

    public static PhoneCallHelper getInstance() {
        return INSTANCE;
    }

    public void call(String number) {
        // ACTION_DIAL only fills in the dialer, so nothing is called until the user confirms.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        // Needed because the start comes from the application, not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getInstance().startActivity(intent);
    }
}

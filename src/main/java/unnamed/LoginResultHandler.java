package unnamed;

import android.content.Intent;

/** Hands a QQ share result (request 10103) to its callback. The QQ SDK is not in this build and nothing starts a QQ share, so there is no result to hand on. */
public class LoginResultHandler {
    public static void handleResult(int requestCode, int resultCode, Intent data, DefaultResultCallback callback) {
    }
}

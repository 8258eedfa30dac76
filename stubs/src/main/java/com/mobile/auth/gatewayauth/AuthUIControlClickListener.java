// Stand-in for Aliyun one-key login's AuthUIControlClickListener (sign-in SDK not served).
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonString);
}

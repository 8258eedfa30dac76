// Stand-in for Aliyun one-key login's AuthRegisterXmlConfig (sign-in SDK not served): the custom layout shown on the sign-in page and its delegate.
package com.mobile.auth.gatewayauth;

import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

public class AuthRegisterXmlConfig {
    int layoutId;
    AbstractPnsViewDelegate delegate;

    public static class Builder {
        private final AuthRegisterXmlConfig config = new AuthRegisterXmlConfig();

        public Builder setLayout(int layoutId, AbstractPnsViewDelegate delegate) {
            config.layoutId = layoutId;
            config.delegate = delegate;
            return this;
        }

        public AuthRegisterXmlConfig build() {
            return config;
        }
    }
}

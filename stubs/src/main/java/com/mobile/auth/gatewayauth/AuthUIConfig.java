// Stand-in for Aliyun one-key login's AuthUIConfig (sign-in SDK not served): the stand-in page reads button text/size/offset, privacy box and dialog size; styling setters are accepted and ignored.
package com.mobile.auth.gatewayauth;

/**
 * The url argument is dropped in this stub, while the SDK links each privacy name to its url on
 * the sign-in page.
 */
public class AuthUIConfig {
    String logBtnText = "一键登录";
    String privacyOneName = "";
    String privacyTwoName = "";
    int logBtnHeight = 46;
    int logBtnOffsetY = 84;
    int logBtnMarginLeftAndRight = 15;
    int privacyOffsetYB = 10;
    boolean privacyState;
    boolean checkboxHidden;
    int dialogHeight;
    boolean dialogBottom;

    public static class Builder {
        private final AuthUIConfig config = new AuthUIConfig();

        public Builder setLogBtnText(String value) {
            config.logBtnText = value;
            return this;
        }

        public Builder setLogBtnHeight(int value) {
            config.logBtnHeight = value;
            return this;
        }

        public Builder setLogBtnOffsetY(int value) {
            config.logBtnOffsetY = value;
            return this;
        }

        public Builder setLogBtnMarginLeftAndRight(int value) {
            config.logBtnMarginLeftAndRight = value;
            return this;
        }

        public Builder setPrivacyOffsetY_B(int value) {
            config.privacyOffsetYB = value;
            return this;
        }

        public Builder setPrivacyState(boolean value) {
            config.privacyState = value;
            return this;
        }

        public Builder setCheckboxHidden(boolean value) {
            config.checkboxHidden = value;
            return this;
        }

        public Builder setDialogHeight(int value) {
            config.dialogHeight = value;
            return this;
        }

        public Builder setDialogBottom(boolean value) {
            config.dialogBottom = value;
            return this;
        }

        public Builder setAppPrivacyOne(String name, String url) {
            config.privacyOneName = name;
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            config.privacyTwoName = name;
            return this;
        }

        /**
         * From here down, each setter returns the builder without storing its value. So the
         * colours, text sizes, offsets, hiding flags, animations and privacy-alert options have no
         * effect in this stub, unlike the SDK, which applies them to its page.
         */
        public Builder setLightColor(boolean value) { return this; }
        public Builder setBottomNavColor(int value) { return this; }
        public Builder setLogBtnTextSizeDp(int value) { return this; }
        public Builder setNumberSizeDp(int value) { return this; }
        public Builder setNumberColor(int value) { return this; }
        public Builder setNumFieldOffsetY(int value) { return this; }
        public Builder setSloganTextColor(int value) { return this; }
        public Builder setSloganTextSizeDp(int value) { return this; }
        public Builder setSloganOffsetY(int value) { return this; }
        public Builder setPrivacyTextSize(int value) { return this; }
        public Builder setProtocolAction(String value) { return this; }
        public Builder setPackageName(String value) { return this; }
        public Builder setUncheckedImgPath(String value) { return this; }
        public Builder setCheckedImgPath(String value) { return this; }
        public Builder setCheckBoxHeight(int value) { return this; }
        public Builder setCheckBoxWidth(int value) { return this; }
        public Builder setCheckBoxMarginTop(int value) { return this; }
        public Builder setProtocolGravity(int value) { return this; }
        public Builder setNavHidden(boolean value) { return this; }
        public Builder setLogoHidden(boolean value) { return this; }
        public Builder setSloganHidden(boolean value) { return this; }
        public Builder setSwitchAccHidden(boolean value) { return this; }
        public Builder setLogBtnToastHidden(boolean value) { return this; }
        public Builder setPrivacyAlertAlignment(int value) { return this; }
        public Builder setPrivacyAlertIsNeedShow(boolean value) { return this; }
        public Builder setPrivacyAlertIsNeedAutoLogin(boolean value) { return this; }
        public Builder setPrivacyAlertMaskIsNeedShow(boolean value) { return this; }
        public Builder setPrivacyAlertMaskAlpha(float value) { return this; }
        public Builder setPrivacyAlertBackgroundColor(int value) { return this; }
        public Builder setPrivacyAlertCornerRadiusArray(int[] value) { return this; }
        public Builder setPrivacyAlertWidth(int value) { return this; }
        public Builder setPrivacyAlertHeight(int value) { return this; }
        public Builder setPrivacyAlertTitleOffsetY(int value) { return this; }
        public Builder setPrivacyAlertTitleTextSize(int value) { return this; }
        public Builder setPrivacyAlertTitleColor(int value) { return this; }
        public Builder setPrivacyAlertContentColor(int value) { return this; }
        public Builder setPrivacyAlertContentBaseColor(int value) { return this; }
        public Builder setPrivacyAlertContentHorizontalMargin(int value) { return this; }
        public Builder setPrivacyAlertContentVerticalMargin(int value) { return this; }
        public Builder setPrivacyAlertBtnBackgroundImgPath(String value) { return this; }
        public Builder setPrivacyAlertBtnTextColor(int value) { return this; }
        public Builder setPrivacyAlertContentTextSize(int value) { return this; }
        public Builder setPrivacyAlertBtnTextSize(int value) { return this; }
        public Builder setPrivacyAlertBtnHeigth(int value) { return this; }
        public Builder setPrivacyAlertCloseImagPath(String value) { return this; }
        public Builder setWebViewStatusBarColor(int value) { return this; }
        public Builder setStatusBarColor(int value) { return this; }
        public Builder setVendorPrivacyPrefix(String value) { return this; }
        public Builder setVendorPrivacySuffix(String value) { return this; }
        public Builder setLogBtnBackgroundPath(String value) { return this; }
        public Builder setScreenOrientation(int value) { return this; }
        public Builder setAppPrivacyColor(int first, int second) { return this; }
        public Builder setAuthPageActIn(String first, String second) { return this; }
        public Builder setAuthPageActOut(String first, String second) { return this; }

        public AuthUIConfig create() {
            return config;
        }
    }
}

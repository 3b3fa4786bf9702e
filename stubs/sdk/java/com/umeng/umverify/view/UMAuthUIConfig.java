// Stand-in for the Umeng one-click sign-in SDK's auth-page look (com.umeng.umverify.view.UMAuthUIConfig and its
// Builder); served by no registry. The page is never shown by the stand-in, so the settings are only kept.
package com.umeng.umverify.view;

import java.util.HashMap;
import java.util.Map;

public class UMAuthUIConfig {
    /**
     * No getter reads this map back, unlike the real config, whose values the SDK's auth page
     * reads, so a setting made here changes nothing anywhere.
     */
    private final Map<String, Object> values;

    private UMAuthUIConfig(Map<String, Object> values) {
        this.values = values;
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();

        private Builder put(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public Builder setAppPrivacyOne(String a, String b) { return put("AppPrivacyOne", new Object[]{a, b}); }
        public Builder setAppPrivacyTwo(String a, String b) { return put("AppPrivacyTwo", new Object[]{a, b}); }
        public Builder setAppPrivacyColor(int a, int b) { return put("AppPrivacyColor", new Object[]{a, b}); }
        public Builder setSwitchAccHidden(boolean v) { return put("SwitchAccHidden", v); }
        public Builder setPrivacyState(boolean v) { return put("PrivacyState", v); }
        public Builder setCheckboxHidden(boolean v) { return put("CheckboxHidden", v); }
        public Builder setLightColor(boolean v) { return put("LightColor", v); }
        public Builder setNavReturnHidden(boolean v) { return put("NavReturnHidden", v); }
        public Builder setNavHidden(boolean v) { return put("NavHidden", v); }
        public Builder setStatusBarColor(int v) { return put("StatusBarColor", v); }
        public Builder setStatusBarHidden(boolean v) { return put("StatusBarHidden", v); }
        public Builder setStatusBarUIFlag(int v) { return put("StatusBarUIFlag", v); }
        public Builder setWebNavTextSizeDp(int v) { return put("WebNavTextSizeDp", v); }
        public Builder setWebViewStatusBarColor(int v) { return put("WebViewStatusBarColor", v); }
        public Builder setNumberSizeDp(int v) { return put("NumberSizeDp", v); }
        public Builder setNumFieldOffsetY(int v) { return put("NumFieldOffsetY", v); }
        public Builder setAuthPageActIn(String a, String b) { return put("AuthPageActIn", new Object[]{a, b}); }
        public Builder setAuthPageActOut(String a, String b) { return put("AuthPageActOut", new Object[]{a, b}); }
        public Builder setVendorPrivacyPrefix(String v) { return put("VendorPrivacyPrefix", v); }
        public Builder setVendorPrivacySuffix(String v) { return put("VendorPrivacySuffix", v); }
        public Builder setPageBackgroundPath(String v) { return put("PageBackgroundPath", v); }
        public Builder setLogoImgPath(String v) { return put("LogoImgPath", v); }
        public Builder setLogoOffsetY(int v) { return put("LogoOffsetY", v); }
        public Builder setLogoWidth(int v) { return put("LogoWidth", v); }
        public Builder setLogoHeight(int v) { return put("LogoHeight", v); }
        public Builder setLogBtnBackgroundPath(String v) { return put("LogBtnBackgroundPath", v); }
        public Builder setLogBtnOffsetY(int v) { return put("LogBtnOffsetY", v); }
        public Builder setLogBtnHeight(int v) { return put("LogBtnHeight", v); }
        public Builder setLogBtnWidth(int v) { return put("LogBtnWidth", v); }
        public Builder setLogBtnMarginLeftAndRight(int v) { return put("LogBtnMarginLeftAndRight", v); }
        public Builder setLogBtnTextSizeDp(int v) { return put("LogBtnTextSizeDp", v); }
        public Builder setSloganText(String v) { return put("SloganText", v); }
        public Builder setSloganHidden(boolean v) { return put("SloganHidden", v); }
        public Builder setSloganOffsetY(int v) { return put("SloganOffsetY", v); }
        public Builder setSloganTextSizeDp(int v) { return put("SloganTextSizeDp", v); }
        public Builder setSwitchOffsetY(int v) { return put("SwitchOffsetY", v); }
        public Builder setPrivacyMargin(int v) { return put("PrivacyMargin", v); }
        public Builder setDialogHeight(int v) { return put("DialogHeight", v); }
        public Builder setDialogBottom(boolean v) { return put("DialogBottom", v); }
        public Builder setScreenOrientation(int v) { return put("ScreenOrientation", v); }
        public Builder setProtocolShakePath(String v) { return put("ProtocolShakePath", v); }

        public UMAuthUIConfig create() {
            return new UMAuthUIConfig(new HashMap<>(values));
        }
    }
}

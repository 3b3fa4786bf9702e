/*
 * Shared constants for the app: broadcast and preference tags, user-action event names, drawer
 * item ids, push platform codes and vendor credentials, two RSA key strings, key names with the
 * ask_ prefix, and the enum that selects the one-click login page layout.
 */
package com.jalrimex.base.utils;

public class Constants {

    public static final String UPDATE_TAG = "com.jalrimex.base.update";
    public static final String CLSCART_TAG = "com.jalrimex.activity.news.clscart";
    public static final String MultiClsSpTAG = "_multiaaa";

    public static final String PERSSION_APPLY = "PERSSION_APPLY";
    public static final String SHW_PLAY = "playVideo";
    public static final String SHW_COMEIN = "comeIn";
    public static final String SHW_FORWARD = "forward";
    public static final String SHW_LEAVE = "leave";
    public static final String SHW_COMMENT = "comment";
    public static final String SHW_PRAISE = "praise";
    /**
     * Drawer ids use two ranges: 1000 to 1006 for content entries and 10000 to 10002 for settings,
     * night mode and no action. A new id must not repeat any value in either range.
     */
    public static final int DRAWER_NIGHT_MODE = 10001;
    public static final int DRAWER_SETTINGS = 10000;
    public static final int DRAWER_NO_ACTION = 10002;

    /**
     * BaseActivityWithToolBar uses this as the dp size of the toolbar back arrow.
     */
    public static final int TOOLBAR_NAVIGATION_BUTTON_DP = 14;
    public static final String LOGIN_TAG = "UserLoginActivity_LOGIN";
    /**
     * The push platform codes are 1, 11 and 12 (with MIUI and EMUI below), so each platform can be
     * told apart by its code.
     */
    public static final int PLATFORM_CODE_UMENG = 1;
    public static final int DRAWER_SEARCH = 1000;
    public static final int DRAWER_MYPOST = 1001;
    public static final int DRAWER_MYREPLY = 1002;
    public static final int DRAWER_FAVORITES = 1003;
    public static final int DRAWER_SMS = 1004;
    public static final int DRAWER_THREADNOTIFY = 1005;
    public static final int DRAWER_HISTORIES = 1006;
    public static final int PLATFORM_CODE_MIUI = 11;
    /**
     * The key is base64 text split across lines, and the \n separators are part of the string
     * value.
     */
    public static final String RSA_PROMOTE = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDXZykZOreBSkEdHe06aukeKSGK\n" +
            "QPeOh+4czeiNfqxL64kc1M2bFvLKyKptpaKMrWGNLs/HZGAxMlqsX3DiyS77Yuf+\n" +
            "fU1z8ECnNZy9kQIIuANnlwETbNcwW+3hGD5pG8TSiUo+oQCas0muDxoUZ2K5a5wj\n" +
            "2zyFiXGB8t0H9m0ldQIDAQAB";
    public static final String RSA_UPDATE = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC3//sR2tXw0wrC2DySx8vNGlqt\n" +
            "3Y7ldU9+LBLI6e1KS5lfc5jlTGF7KBTSkCHBM3ouEHWqp1ZJ85iJe59aF5gIB2kl\n" +
            "Bd6h4wrbbHA2XE1sq21ykja/Gqx7/IRia3zQfxGv/qEkyGOx+XALVoOlZqDwh76o\n" +
            "2n1vP1D+tD3amHsK7QIDAQAB";
    public static final int PLATFORM_CODE_EMUI = 12;
    public static final String SP_USER_VERSION = "SP_USER_VERSION";
    public static final String SP_IS_FIRST_ENTER_APP = "SP_IS_FIRST_ENTER_APP";
    //友盟信息发送密钥
    public static final String UMENG_MESSAGE_SECRET_VALUE = "YOUR_UMENG_MESSAGE_SECRET";
    // 小米推送信息
    public static final String XIAOMI_ID = "YOUR_XIAOMI_APP_ID";

    public static final String XIAOMI_KEY = "YOUR_XIAOMI_APP_KEY";
    /**
     * Event id string for the search event.
     */
    public static final String UMENG_EVENT_SEARCH = "zzjj_android_search";
    public static final String OPPO_KEY = "YOUR_OPPO_APP_KEY";

    public static final String OPPO_SECRET = "YOUR_OPPO_APP_SECRET";
    public static final String ASK_TOPIC_ID_KEY = "ask_topic_id";
    public static final String ASK_PARENT_ID_KEY = "ask_parent_id";
    public static final String ASK_AUTHOR_ID_KEY = "ask_author_id";

    /**
     * Layouts of the one-click login page (BaseUIConfig.init picks its config by these).
     */
    public enum UI_TYPE {
        FULL_PORT, FULL_LAND, DIALOG_PORT, DIALOG_LAND, DIALOG_BOTTOM, CUSTOM_VIEW, CUSTOM_XML,
        FULL_PORT_PRIVACY, FULL_LAND_PRIVACY
    }
}

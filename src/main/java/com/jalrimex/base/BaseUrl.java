/*
 * Holds the server's endpoint addresses as constants, each fixed once from HOST and a path. Two
 * helpers build addresses at run time: one appends a map as a query string, the other puts a
 * politics question's id and page into a path. Nothing here sends requests; callers hand these
 * strings to their own HTTP code.
 */
package com.jalrimex.base;

import com.jalrimex.activity.BuildConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The server's addresses. HOST is BuildConfig.API_SERVER_HOST unless the system property
 * "api.server.host" names another (the runs and tests point it at the server on this machine).
 */
public class BaseUrl {
    /**
     * Read only once, when the class is first loaded. The "api.server.host" property must
     * therefore be set before any code touches BaseUrl; setting it afterwards leaves every
     * constant below on the old host.
     */
    public static final String HOST = System.getProperty("api.server.host", BuildConfig.API_SERVER_HOST);

    /**
     * Each address is HOST followed directly by a path, with no separator added. HOST therefore
     * has to end in "/", otherwise "api/config" runs straight into the host name.
     */
    public static final String NEW_API_URL = HOST + "api/config";
    public static final String CHECK_UPDATE_URL = HOST + "api/update/";
    public static final String ABOUT_URL = HOST + "Web/about.html";
    public static final String ZZJJ_MALL = HOST + "Web/mall.html";
    public static final String WEATHER_URL = HOST + "api/weather";
    public static final String UNIMP_INFO_URL = HOST + "v2/unimp/info";

    public static final String NEWS_LIST_BY_CHANNEL = HOST + "api/news/list";
    public static final String MY_FAVOURITE_URL = HOST + "api/favourite/list";
    public static final String FAVOURITE_SUBMIT_URL = HOST + "api/favourite/submit";
    public static final String BAOLIAO_URL_NEW = HOST + "api/baoliao/submit";
    public static final String SUBMIT_LIVE_FRA = HOST + "api/live/fra";

    public static final String PROMOTION_URL = HOST + "api/promotion/submit";
    public static final String PROMOTION_CHECK_URL = HOST + "Extension/check";
    public static final String AWARD_LIST_URL = HOST + "api/award/list";
    public static final String AWARD_SUBMIT = HOST + "api/award/submit";
    public static final String AWARD_USERINFO = HOST + "api/award/user";

    public static final String USER_LOGIN_URL = HOST + "api/user/login";
    public static final String USER_LOGIN_URL_NEW = HOST + "api/user/loginNew";
    public static final String USER_AUTHLOGIN_URL = HOST + "api/user/authLogin";
    public static final String USER_CHECK_URL = HOST + "api/user/check";
    public static final String USER_SIGN_URL = HOST + "api/user/sign";
    public static final String USER_VERIFYCODE = HOST + "api/user/verifyCode";
    public static final String USER_PHONE_BIND = HOST + "Web/User/bind.html";
    public static final String V2URL_GET_CAPTCHA = HOST + "v2/session/captcha";
    public static final String V2URL_SESSION_SMS = HOST + "v2/session/sms";
    public static final String V2URL_CHECK_LOGIN_BY_TOKEN = HOST + "v2/session/token";

    public static final String POLITICS_INDEX_URL = HOST + "api/politics/index";
    public static final String POLITICS_SEARCH_URL = HOST + "api/politics/search";
    public static final String POLITICS_SEED_URL = HOST + "api/politics/seed";
    public static final String POLITICS_SUBMIT_URL = HOST + "api/politics/submit";
    public static final String POLITICS_REPLY_URL = HOST + "api/politics/reply";

    public static final String ASK_DEFAULT_PROBLEM = HOST + "api/ask/default";
    public static final String ASK_AUTHOR_PROBLEM = HOST + "api/ask/author";
    public static final String ASK_FOLLOW_PROBLEM = HOST + "api/ask/follow";
    public static final String ASK_PROBLEM_INFO = HOST + "api/ask/info";
    public static final String ASK_PROBLEM_SUBMIT = HOST + "api/ask/submit";
    public static final String ASK_PROBLEM_SUBSCRIBE = HOST + "api/ask/subscribe";
    public static final String ASK_PROBLEM_UNSUBSCRIBE = HOST + "api/ask/unsubscribe";
    public static final String ASK_PROBLEM_SHOWPROBLEM = HOST + "api/ask/showProblem";
    public static final String ASK_PROBLEM_HIDEPROBLEM = HOST + "api/ask/hideProblem";

    /** The url with the map's pairs as its query. */
    public static String urlformmap(String url, HashMap<String, String> map) {
        StringBuilder sb = new StringBuilder(url);
        // The first pair continues an existing query with '&' or opens one with '?'. For example,
        // "a?x=1" with {b=2} gives "a?x=1&b=2", and "a" gives "a?b=2". An empty map returns the
        // url unchanged.
        char sep = url.contains("?") ? '&' : '?';
        // Pairs come out in HashMap iteration order, not insertion order. Keys and values are
        // appended exactly as given, with no URL encoding.
        for (Map.Entry<String, String> e : map.entrySet()) {
            sb.append(sep).append(e.getKey()).append('=').append(e.getValue());
            sep = '&';
        }
        return sb.toString();
    }

    /** A politics question's page of replies; callers append their own query. */
    public static String getPoliticsProblemUrl(String id, int page) {
        // For example, id "12" and page 2 give HOST + "api/politics/problem/12/2", with no query
        // attached.
        return HOST + "api/politics/problem/" + id + "/" + page;
    }
}

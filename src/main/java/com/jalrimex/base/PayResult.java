/*
 * Splits the Alipay SDK's raw result on ";" and keeps the inner text of the resultStatus, result
 * and memo entries. It then searches result for a return address, so that one object answers all
 * four getters.
 */
package com.jalrimex.base;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Alipay SDK's result text, "resultStatus={9000};result={...};memo={...}". resultStatus 9000
 * means paid, 6001 cancelled by the user.
 */
public class PayResult {
    /**
     * Each field stays null when its entry is missing from the raw text.
     */
    private String resultStatus;
    private String result;
    private String memo;
    private String return_url;

    public PayResult(String rawResult) {
        // An empty or null input leaves every field null.
        if (TextUtils.isEmpty(rawResult)) return;
        for (String resultParam : rawResult.split(";")) {
            if (resultParam.startsWith("resultStatus={")) {
                resultStatus = gatValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("result={")) {
                result = gatValue(resultParam, "result");
            } else if (resultParam.startsWith("memo={")) {
                memo = gatValue(resultParam, "memo");
            }
        }
        // The order's return address, from the signed order echoed in result: either
        // return_url="..." or "return_url":"...".
        if (!TextUtils.isEmpty(result)) {
            // Matches both quoting styles, e.g. return_url="x" and "return_url":"x" both give x.
            Matcher m = Pattern.compile("return_url\"?\\s*[=:]\\s*\"([^\"]*)\"").matcher(result);
            if (m.find()) return_url = m.group(1);
        }
    }

    /**
     * Takes everything between "key={" and the last "}" of the entry, so "memo={ok}" gives "ok".
     */
    private String gatValue(String content, String key) {
        String prefix = key + "={";
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    public String getReturn_url() {
        return return_url;
    }
}

/*
 * Maps a status code from "0" to "3" to a fixed display label; any other code gets an empty
 * string, and a null code throws NullPointerException from the switch.
 */
package com.jalrimex.activity.politics;

public final class PoliticsConstant {

    public static String GetStatusStr(String status) {
        switch (status) {
            case "0":
                return "等待受理";
            case "1":
                return "确认受理";
            case "2":
                return "已转交";
            case "3":
                return "受理完成";
            default:
                return "";
        }
    }

}

/*
 * Formats playback times as zero-padded minutes and seconds, and gives the current time in
 * milliseconds as text.
 */
package com.jalrimex.base.audiorecoder;

import java.sql.Timestamp;

/**
 * 播放时间帮助类
 * <p>
 */
public class TimeUtils {

    /**
     * 毫秒转化成分秒的格式
     */
    public static String convertMilliSecondToMinute2(int milliSecond) {
        String minute;
        String second;
        int interval = milliSecond / (1000 * 60);
        minute = getNum(interval);
        // Seconds left after whole minutes, e.g. 125500 ms gives 2 minutes and 5 seconds, so
        // "02:05".
        second = getNum((milliSecond - interval * 1000 * 60) / 1000);
        return minute + ":" + second;
    }

    /**
     * 秒转化成分秒的格式
     */
    public static String convertSecondToMinute2(int second) {
        String minute=getNum(second/60);
        String seconde=getNum(second-(second/60*60));
        return minute + ":" + seconde;
    }

    /**
     * Pads only single digits, so 7 gives "07" while 125 stays "125".
     */
    public static String getNum(int i) {
        if (i >= 10) {
            return i + "";
        } else {
            return "0" + i;
        }
    }

    /**
     * Equals System.currentTimeMillis written as a decimal string.
     */
    public static String getTimestamp() {
        Timestamp ts = new Timestamp(System.currentTimeMillis());
        return String.valueOf(ts.getTime());
    }
}

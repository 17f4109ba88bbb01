package cn.com.vellatro.libs.util;

import android.util.Log;

/**
 * Logging helpers of the printer SDK, writing to the Android log.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

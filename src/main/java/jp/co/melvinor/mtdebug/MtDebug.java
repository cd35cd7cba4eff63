package jp.co.melvinor.mtdebug;

import android.util.Log;

/**
 * デバッグ用クラス。
 * ログ出力を使用したい時に使うクラスです。
 *
 */
public class MtDebug {
    /**
     * Logging starts disabled, so nothing is written until SetEnable(true) is called; the flag is
     * a plain static with no synchronization.
     */
    private static boolean enableLog = false;

    /**
     * ログを出力するか選択する
     * 
     * @param enable
     */
    public static void SetEnable(boolean enable) {
        // Affects all four output methods at once.
        enableLog = enable;
    }

    /**
     * 出力レベルをverboseにする。
     * 
     * @param tag
     * @param msg
     */
    public static void trace(String tag, String msg) {
        // A null message is dropped silently rather than passed to Log. The same check guards
        // every level below.
        if (enableLog && (msg != null)) {
            Log.v(tag, msg);
        }
    }

    /**
     * 出力レベルをWarnにする。
     * 
     * @param tag
     * @param msg
     */
    public static void warning(String tag, String msg) {
        if (enableLog && (msg != null)) {
            Log.w(tag, msg);
        }
    }

    /**
     * 出力レベルをerrorにする。
     * 
     * @param tag
     * @param msg
     */
    public static void error(String tag, String msg) {
        if (enableLog && (msg != null)) {
            Log.e(tag, msg);
        }
    }

    /**
     * 出力レベルをinfoにする。
     * 
     * @param tag
     * @param msg
     */
    public static void info(String tag, String msg) {
        if (enableLog && (msg != null)) {
            Log.i(tag, msg);
        }
    }
}

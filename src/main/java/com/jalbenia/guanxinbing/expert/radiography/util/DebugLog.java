/*
 * Wraps android.util.Log so each level prints only while one shared static flag is on, and
 * setLogOption flips that flag for every caller at once.
 */
package com.jalbenia.guanxinbing.expert.radiography.util;

import android.util.Log;

public class DebugLog {

    /**
     * Starts true, so messages print until setLogOption(false) is called.
     */
    private static boolean DEBUG = true;
    
    public static void setLogOption(boolean isPrintLog){
    	DEBUG = isPrintLog;
    }

    private DebugLog() {
    };

    public static void debug(String tag, String desc) {
        if (DEBUG)
            Log.d(tag, desc);
    }

    public static void verbose(String tag, String desc) {
        if (DEBUG)
            Log.v(tag, desc);
    }

    public static void warn(String tag, String desc) {
        if (DEBUG)
            Log.w(tag, desc);
    }

    public static void info(String tag, String desc) {
        if (DEBUG)
            Log.i(tag, desc);
    }

    public static void error(String tag, String desc) {
        if (DEBUG)
            Log.e(tag, desc);
    }
}

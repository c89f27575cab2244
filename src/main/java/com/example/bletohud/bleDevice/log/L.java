/*
 * Thin wrapper over android.util.Log.e with one fixed tag; a null message is logged as the text
 * null.
 */
package com.example.bletohud.bleDevice.log;

import android.util.Log;

/**
 * The library's log, all under one tag.
 */
public class L {
	private static final String TAG = "bleDevice";

	public static void e(Object msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String msg, Object value) {
		Log.e(TAG, msg + value);
	}
}

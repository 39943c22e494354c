/*
 * Wraps android.util.Log.e, logging only while DEBUG_MODE is true; prefixing "" turns msg into
 * text.
 */
package vn.galnodex.istudiocafe.app;

import android.util.Log;

public class Loggers {

	private static boolean DEBUG_MODE = true;

	/**
	 * LOG for Error
	 */
	public static void e(String TAG, String msg){
		if(DEBUG_MODE)Log.e(TAG, ""+msg);
	}

	public static void e(String TAG, int msg){
		if(DEBUG_MODE)Log.e(TAG, ""+msg);
	}

}

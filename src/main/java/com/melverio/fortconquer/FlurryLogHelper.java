/*
 * Static event-logging helpers; the int overload turns its value into a decimal string and
 * forwards it.
 */
package com.melverio.fortconquer;

import android.content.Context;

public class FlurryLogHelper {

	public static void logInstallReferrer(Context context) {
	}
	
	public static void log(String event, String key, int value){
		log(event, key, ""+value);
	}
	
	public static void log(String event, String key, String value){
	}

}

/*
 * Prints log lines to standard output as "AECore: (subtag) message", filtered by the fixed
 * LOG_LEVEL. The one-argument overloads pass the default subtag "(All)", which then prints inside
 * a second pair of parentheses. The v methods skip the level check.
 */
package com.galtato.util;

/**
 * Log wrapper.
 */
public class LazyLog {
	
	public static final int LOG_ERROR 	= 1;
	public static final int LOG_WARN 	= 2;
	public static final int LOG_DEBUG 	= 3;
	public static final int LOG_INFO 	= 4;
	
	/**
	 * With LOG_INFO (4), every check passes: error 1, warn 2, debug 3 and info 4 are all at or
	 * below it. Setting LOG_WARN (2) would drop debug and info output.
	 */
	public static final int LOG_LEVEL 	= LOG_INFO;
	
	private static String tag = "AECore";
	private static String stag = "(All)";
	
	
	public static void e(String stag, String msg) {
		if (LOG_LEVEL >= LOG_ERROR)
			System.out.println(tag + ": " + "(" + stag + ") " + msg);
	}
	
	public static void e(String msg) {
		e(stag, msg);
	}
	
	public static void d(String msg) {
		d(stag, msg);
	}
	
	public static void d(String stag, String msg) {
		if (LOG_LEVEL >= LOG_DEBUG)
			System.out.println(tag + ": " + "(" + stag + ") " + msg);
	}
	
	public static void i(String stag, String msg) {
		if (LOG_LEVEL >= LOG_INFO)
			System.out.println(tag + ": " + "(" + stag + ") " + msg);
	}
	
	public static void i(String msg) {
		i(stag, msg);
	}
	
	public static void w(String stag, String msg) {
		if (LOG_LEVEL >= LOG_WARN)
			System.out.println(tag + ": " + "(" + stag + ") " + msg);
	}
	
	public static void w(String msg) {
		w(stag, msg);
	}
	
	/**
	 * Prints regardless of LOG_LEVEL.
	 */
	public static void v(String stag, String msg) {
		System.out.println(tag + ": " + "(" + stag + ") " + msg);
	}
	
	public static void v(String msg) {
		v(stag, msg);
	}
}

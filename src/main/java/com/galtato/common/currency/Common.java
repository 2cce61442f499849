/*
 * Holds a toast timeout constant and two mutable app-wide static settings.
 */
package com.galtato.common.currency;

public class Common {

	public static final int TOAST_TIMEOUT = 3000;
	public static boolean showAds = false;
	public static String defCurrencyCode = "USD";	

}

/*
 * Runs the base splash setup, then passes the free currency-exchange app constant to
 * ScreenOthers.addApp; ads are left as they are.
 */
package com.galtato.moneymanager.startup;

import android.os.Bundle;

import com.galtato.screens.ScreenOthers;

public class AmazonSplashView extends CoreSplashView {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ScreenOthers.addApp(ScreenOthers.APP_CURRENCY_EXCHANGE_FREE);
		
	}
	
}

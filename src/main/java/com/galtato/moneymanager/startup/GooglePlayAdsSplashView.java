/*
 * Turns on the shared Common.showAds flag after the base splash setup, and passes the free
 * currency-exchange app to ScreenOthers.addApp.
 */
package com.galtato.moneymanager.startup;

import android.os.Bundle;

import com.galtato.common.currency.Common;
import com.galtato.screens.ScreenOthers;

public class GooglePlayAdsSplashView extends CoreSplashView {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Common.showAds = true;
	
		ScreenOthers.addApp(ScreenOthers.APP_CURRENCY_EXCHANGE_FREE);
		
	}
	
}

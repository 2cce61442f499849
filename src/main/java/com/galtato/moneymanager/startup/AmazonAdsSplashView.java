/*
 * Turns on the shared Common.showAds flag once the base splash setup has run, and passes two app
 * constants to ScreenOthers.addApp.
 */
package com.galtato.moneymanager.startup;

import android.os.Bundle;

import com.galtato.common.currency.Common;
import com.galtato.screens.ScreenOthers;

public class AmazonAdsSplashView extends CoreSplashView {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Common.showAds = true;
	
		ScreenOthers.addApp(ScreenOthers.APP_CURRENCY_EXCHANGE_FREE);
		ScreenOthers.addApp(ScreenOthers.APP_MONEY_MANAGER_AMAZON_PRO);
		
	}
	
}

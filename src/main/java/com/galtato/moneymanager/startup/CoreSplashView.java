/*
 * Shows the splash layout, settles the country and currency in dataPool on a background thread,
 * then opens MainView. onCreate sets the layout and gives Formator this activity as its context.
 * Each onResume starts a new thread that runs run(). run writes its results through dataPool and
 * then posts an empty message to mHandler, which starts MainView with the "starting" extra set to
 * true.
 */
package com.galtato.moneymanager.startup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galtato.common.currency.Common;
import com.galtato.common.currency.Currency;
import com.galtato.common.currency.CurrencyList;
import com.galtato.moneymanager.CommonActivity;
import com.galtato.moneymanager.MainView;
import com.galtato.moneymanager.core.R;
import com.galtato.moneymanager.util.CurrencyFormator;
import com.galtato.moneymanager.util.Formator;

import java.util.Locale;

public abstract class CoreSplashView extends CommonActivity implements Runnable {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.view_splash);
		Formator.setContext(this);
	}

	@Override
	public void onResume() {
		
		super.onResume();
		
		Thread th = new Thread(this);
		th.start();
		
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates it, here the one
	 * constructing the activity, so startActivity runs there and not on the worker thread.
	 */
	Handler mHandler = new Handler() {
		 
		 public void handleMessage(Message msg) {

				Intent i = new Intent(CoreSplashView.this, MainView.class);
				i.putExtra("starting", true);
				startActivity(i);
	         
		 }
	};
	
	public void run () {
		
		// The default formator is set up before anything is saved, so that part of the stored
		// state exists even on a first launch.
		if (!dataPool.isFormatorInitialized()) {
			dataPool.setupDefaultFormator();
		}

		String country = dataPool.getCountry();
		if (country == null) {
			country = Locale.getDefault().getCountry();
			dataPool.saveCountry(country);
		}
		
		// Tries three sources in order: the stored code, then the country (for example "US" from
		// the locale), then Common.defCurrencyCode; each later step runs only if the earlier ones
		// left currency null.
		Currency currency = null;
		String currencyCode = dataPool.getCurrencyCode();
		if (currencyCode != null) {
			currency = CurrencyList.getCurrency(currencyCode);
		}

		if (currency == null) {
			currency = CurrencyFormator.localeToCurrency(country);
		}
		
		if (currency == null) {
			currency = CurrencyList.getCurrency(Common.defCurrencyCode);
		}
		
		// The message is sent only after the currency is saved, so MainView starts with country
		// and currency already stored.
		dataPool.saveCurrency(currency);
        
		mHandler.sendEmptyMessage(0);
		
	}
	
}

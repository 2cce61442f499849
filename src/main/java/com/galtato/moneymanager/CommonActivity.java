/*
 * Base activity for the app's screens. It opens the shared DataPool singleton on create and keeps
 * it in the protected dataPool field. onStop clears that field and onResume opens the pool again,
 * so subclasses can use dataPool from onResume to onPause, and onPause flushes it. On each start
 * it loads a banner ad into the layout's view_ads container when ads are on. It also offers Google
 * Analytics helpers that do nothing if no tracker was obtained.
 */
package com.galtato.moneymanager;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.galtato.common.currency.Common;
import com.galtato.googleanalytics.GoogleAnalyticsHelpper;
import com.galtato.moneymanager.core.R;
import com.galtato.moneymanager.model.DataPool;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class CommonActivity extends Activity implements AdListener{
	
	// ads view
    private AdView adView;
    
    // database & datapool
    protected DataPool dataPool = null;
    
    // GA object
    private GoogleAnalyticsTracker tracker = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataPool.init(this);
        dataPool = DataPool.getInstance();
        
        // ga object
        tracker = GoogleAnalyticsHelpper.onActivityCreateGetGATracker(this, "UA-00000000-0");
        
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	// The field is null here only when coming back after onStop cleared it, so the pool is
    	// opened again before subclasses read it.
    	if (dataPool == null){
    		DataPool.init(this);
            dataPool = DataPool.getInstance();
    	}
    }
    
    @Override
    public void onStart(){
    	super.onStart();
    	checkloadAds();
    }
    
    private void checkloadAds(){
    	Log.e("AEMM", "Start activity with ads = " +  Common.showAds);
    	
    	// With ads turned off, the method returns before any view lookup or ad request.
    	if (!Common.showAds) return;
    	
    	// The banner is added only if the subclass layout has a LinearLayout with id view_ads. The
    	// AdView is built once per activity and kept, while a new ad request is sent on every
    	// onStart.
    	View root = findViewById(R.id.view_ads);
    	if (adView == null && root != null && root instanceof LinearLayout){
    		// Create the adView
    		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
    		adView.setAdListener(this);
    		((LinearLayout)root).addView(adView);
    	}
    	
    	if(adView != null){
        	// Initiate a generic request to load it with an ad
        	AdRequest adRequest = new AdRequest();
        	// Requests from the emulator are marked as test requests.
        	adRequest.addTestDevice(AdRequest.TEST_EMULATOR);       // Emulator
        	adView.loadAd(adRequest);
    	}
    }
    
    // pause activity: flush pending data
    @Override
    public void onPause(){
    	super.onPause();
    	// Runs before onStop clears the field, so pending data is written while the pool is still
    	// held.
    	dataPool.flushDatabase();
    }
    
    @Override
    public void onStop(){
    	super.onStop();
    	
    	dataPool = null;
    }
    
    // destroy the activity
    @Override
    public void onDestroy() {
    	// The ad view is released before analytics shuts down and before the platform teardown in
    	// super.onDestroy.
    	if (adView != null)
    		adView.destroy();
    	
    	GoogleAnalyticsHelpper.onActivityDestroy(this);
    	
    	super.onDestroy();
    }
    

	/*	Add ad listener override */
	@Override
	public void onDismissScreen(Ad ad) {
		Log.e("AEMM", "onDismissScreen");
    }
    @Override
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode ec) {
    	Log.e("AEMM", "onFailedToReceiveAd ec = " + ec.toString());
    }
    @Override
    public void onLeaveApplication(Ad ad) {
		Log.e("AEMM", "onLeaveApplication");
    }
    @Override
    public void onPresentScreen(Ad ad) {
		Log.e("AEMM", "onPresentScreen");
    }
    @Override
    public void onReceiveAd(Ad ad) {
		Log.e("AEMM", "onReceiveAd");
    }
    
    
    // ga helper
    protected void gaPage(String page){
    	// All three helpers do nothing when onCreate could not obtain a tracker, so subclasses may
    	// call them without checking.
    	if (tracker != null)
    		tracker.trackPageView(page);
    }
    
    protected void gaDispatch(){
    	if (tracker != null)
    		tracker.dispatch();
    }
    
    protected void gaEvent(String category, String action, String label, int value){
    	if (tracker != null)
    		tracker.trackEvent(category, action, label, value);
    }
    
}

/*
 * Shows a list of other apps, each row with an icon and a name, and opens the tapped app's store
 * or web link with a VIEW intent. The rows come from the shared static list sOtherApps, which
 * callers fill through addApp with the predefined Apps constants or their own. The adapter copies
 * that list when onCreate runs, so apps must be added before the screen is created. Each row view
 * carries its Apps entry as a tag, and the click handler reads the entry back from that tag.
 */
package com.galtato.screens;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtato.core.R;

import java.util.ArrayList;

public class ScreenOthers extends Activity implements AdapterView.OnItemClickListener {
	
	/**
	 * One list entry: a drawable resource id for the icon, a display label, and sPackage, which
	 * holds a full link URI rather than a bare package id.
	 */
	private static class Apps {
		public int iThumbId;
		public String sName;
		public String sPackage;
		
		public Apps(int thumb, String name, String pck) {
			iThumbId = thumb;
			sName = name;
			sPackage = pck;
		}
	}
	
	private static class OthersAdapter extends BaseAdapter {
		
		private Context mContext;
		/**
		 * The constructor copies the given items into this list, so later changes to sOtherApps do
		 * not reach an adapter that already exists.
		 */
		private ArrayList<Apps> mListItems = new ArrayList<ScreenOthers.Apps>();
		private LayoutInflater mInflater;
		
		public OthersAdapter(Context context, ArrayList<Apps> items) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mListItems.addAll(items);
		}

		@Override
		public int getCount() {
			return mListItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mListItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// A row's id is simply its position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Apps app = (Apps) getItem(position);
			
			// A new row is inflated on every call, and convertView is never reused.
			View view = mInflater.inflate(R.layout.item_other, null);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			icon.setImageResource(app.iThumbId);
			TextView text = (TextView) view.findViewById(R.id.lbl_text);
			text.setText(app.sName);
			
			// The tag lets onItemClick get the Apps entry from the tapped view itself.
			view.setTag(app);
			return view;
		}
	}
	
	private ListView mListView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.view_others);
		mListView = (ListView) findViewById(R.id.list_view);
		mListView.setOnItemClickListener(this);
		// The adapter takes its snapshot of sOtherApps here.
		mListView.setAdapter(new OthersAdapter(this, sOtherApps));
	}	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap on a view whose tag is not an Apps entry is ignored.
		Object obj = view.getTag();
		if (obj instanceof Apps) {
			Apps app = (Apps) obj;
			// A device with no store app for the link leaves the tap without effect.
			try {
				startActivity(new Intent("android.intent.action.VIEW",
						Uri.parse(app.sPackage)));
			} catch (ActivityNotFoundException e) {
			}
		}
	}
	
	
	public static Apps APP_CURRENCY_EXCHANGE_FREE =
			new Apps(R.drawable.app_currencyexchange, 
					"Currency Exchange",
					"market://details?id=com.example.currencyexchange.free");
	
	public static Apps APP_MONEY_MANAGER_GOOGLE_PLAY_FREE =
			new Apps(R.drawable.app_moneymanager, 
					"Money Manager", 
					"market://details?id=com.example.moneymanager");
	
	public static Apps APP_MONEY_MANAGER_AMAZON_FREE =
			new Apps(R.drawable.app_moneymanager,
					"Money Manager Free",
					"http://www.amazon.com/gp/mas/dl/android?p=com.example.moneymanager.ads");
	
	public static Apps APP_MONEY_MANAGER_AMAZON_PRO =
			new Apps(R.drawable.app_moneymanager,
					"Money Manager Pro",
					"http://www.amazon.com/gp/mas/dl/android?p=com.example.moneymanager");
	
	/**
	 * Shared by every instance and filled only through addApp, in insertion order, with duplicates
	 * kept.
	 */
	public static ArrayList<Apps> sOtherApps = new ArrayList<Apps>();
	
	public static void addApp(Apps app) {
		sOtherApps.add(app);
	}
	
	/**
	 * True once at least one app has been added, so callers can check whether the screen would
	 * show anything.
	 */
	public static boolean hasApps() {
		return sOtherApps.size() > 0;
	}
}

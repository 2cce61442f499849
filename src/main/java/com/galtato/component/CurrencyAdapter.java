/*
 * Feeds a list widget with one row per Currency, each showing an icon and a text line built from
 * the currency's code, symbol and name resources.
 */
package com.galtato.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtato.common.currency.Currency;
import com.galtato.moneymanager.core.R;

import java.util.ArrayList;

public class CurrencyAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<Currency> mListItems = new ArrayList<Currency>();

	public CurrencyAdapter(Context context, ArrayList<Currency> currencies) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		// Entries are copied into the adapter's own list, so later adds or removes on the caller's
		// list do not change the rows.
		mListItems.addAll(currencies);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Currency currency = (Currency) this.getItem(position);
		
		final View itemView = mInflater.inflate(R.layout.item_currency, null);

		ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
		icon.setImageResource(currency.iThumbId);
		// Builds "CODE (symbol) - name", with symbol and name resolved from the Currency's
		// resource ids.
		String s = currency.sCode + " (" + 
				mContext.getString(currency.iSymId) + ") - " +
				mContext.getString(currency.iNameId);
		TextView text = (TextView) itemView.findViewById(R.id.lbl_text);
		text.setText(s);
		// The Currency is stored as the row's tag so code holding the view can recover it.
		itemView.setTag(currency);
		return itemView;
	}

}

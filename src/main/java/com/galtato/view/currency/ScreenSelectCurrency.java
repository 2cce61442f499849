/*
 * Lets the user pick a currency from a list narrowed by the text typed into a filter field. On a
 * tap, the chosen currency is saved through DataPool and the screen closes. The listeners and the
 * CurrencyList are set up in onCreate. The list is rebuilt with a new adapter in onStart and after
 * every text change.
 */
package com.galtato.view.currency;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.galtato.common.currency.Currency;
import com.galtato.common.currency.CurrencyList;
import com.galtato.component.CurrencyAdapter;
import com.galtato.moneymanager.CommonActivity;
import com.galtato.moneymanager.core.R;
import com.galtato.moneymanager.model.DataPool;

import java.util.ArrayList;

public class ScreenSelectCurrency extends CommonActivity implements TextWatcher, AdapterView.OnItemClickListener {

	private CurrencyList mCurrencyList;
	
	private ListView mListView;
	private EditText mEditText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.view_add_currency);
		mListView = (ListView)findViewById(R.id.list_currency);
		mEditText = (EditText)findViewById(R.id.txt_filter);
		mEditText.addTextChangedListener(this);
		mListView.setOnItemClickListener(this);
		
		// This field is created once here, and setupList depends on it being set before it runs.
		mCurrencyList = new CurrencyList(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		setupList();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Called after each edit, so every keystroke re-filters the list and replaces the adapter.
		setupList();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	
	private void setupList() {
		// The current filter text is logged at error level with an empty tag.
		Log.e("", "Filter = " + mEditText.getText().toString());
		ArrayList<Currency> list = mCurrencyList.filterCurrency(mEditText.getText().toString());
		CurrencyAdapter adapter = new CurrencyAdapter(this, list);
		mListView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is read from the adapter currently set on the list, so the position refers to
		// the filtered rows on screen.
		Currency c = (Currency) ((CurrencyAdapter) mListView.getAdapter()).getItem(position);
		DataPool.getInstance().saveCurrency(c);
		finish();
	}

}

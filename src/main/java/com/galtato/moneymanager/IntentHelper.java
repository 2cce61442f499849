/*
 * Builds intents that open AddItemView, each carrying a hasBack flag. The add variants preset the
 * item type through deftype or copy a whole item, while the edit variant passes only the item id
 * under itemid.
 */
package com.galtato.moneymanager;

import android.content.Context;
import android.content.Intent;

import com.galtato.moneymanager.model.Item;

public class IntentHelper {
	
	public static Intent createAddExpense(Context ctx, boolean hasBack){
		Intent r = new Intent(ctx, AddItemView.class);
		r.putExtra("hasBack", hasBack);
		r.putExtra("deftype", Item.TYPE_EXPENSE);
		return r;
	}

	public static Intent createAddItem(Context ctx, boolean hasBack,
						Item item){
		Intent r = new Intent(ctx, AddItemView.class);
		r.putExtra("hasBack", hasBack);
		// The Item writes its own fields into the intent's extras.
		item.toIntent(r);
		return r;
	}
	
	public static Intent createAddIncome(Context ctx, boolean hasBack){
		Intent r = new Intent(ctx, AddItemView.class);
		r.putExtra("hasBack", hasBack);
		r.putExtra("deftype", Item.TYPE_INCOME);
		return r;
	}
	
	public static Intent createEditItem(Context ctx, Item item, boolean hasBack) {
		Intent r = new Intent(ctx, AddItemView.class);
		r.putExtra("hasBack", hasBack);
		r.putExtra("itemid", item.itemId);
		return r;
	}
}

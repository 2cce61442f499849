/*
 * Adapts a list of GridItem entries into grid cells, each a styled TextView with an icon drawn
 * above its label.
 */
package com.galtato.component;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtato.moneymanager.core.R;

import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter {
	/**
	 * One cell: id is returned as the item id, while iconId and labelId are resource ids for the
	 * drawable and the text.
	 */
	public static class GridItem {
		public int id;
		public int iconId;
		public int labelId;

		public GridItem(int _id, int _iconId, int _labelId) {
			id = _id;
			iconId = _iconId;
			labelId = _labelId;
		}

	}

	private Context mContext;
	private ArrayList<GridItem> mGridItems = new ArrayList<GridItem>();

	public GridViewAdapter(Context context, ArrayList<GridItem> items) {
		mContext = context;
		this.mGridItems.addAll(items);
	}

	@Override
	public int getCount() {
		return mGridItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mGridItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the GridItem's id, not its position, so callers get the id given at
		// construction.
		return mGridItems.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridItem gi = (GridItem) getItem(position);
		
		TextView textView = new TextView(mContext, null, 0, R.style.button_text_white);
		textView.setCompoundDrawablesWithIntrinsicBounds(0, gi.iconId, 0, 0);
		// The GridItem is kept as the view's tag so click handling on the view can read it.
		textView.setTag(gi);
		textView.setText(gi.labelId);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		return textView;
	}

}

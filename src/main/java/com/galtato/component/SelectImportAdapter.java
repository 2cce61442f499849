/*
 * Lists backup file paths for a restore choice. The constructor copies the given paths. Each
 * getView call inflates a fresh item_file row that shows only the last path segment, from
 * File.getName, and keeps the whole path as the view's tag. Positions double as item ids.
 */
package com.galtato.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtato.moneymanager.core.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Backup files offered for restore. Each row shows the file name and carries the full path as its
 * tag.
 */
public class SelectImportAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<String> mFiles = new ArrayList<String>();

	public SelectImportAdapter(Context context, List<String> files) {
		mInflater = LayoutInflater.from(context);
		// The paths are copied into this adapter's own list, so later changes to the caller's list
		// do not change the rows.
		mFiles.addAll(files);
	}

	@Override
	public int getCount() {
		return mFiles.size();
	}

	@Override
	public Object getItem(int position) {
		return mFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String path = mFiles.get(position);
		View view = mInflater.inflate(R.layout.item_file, null);
		((TextView) view.findViewById(R.id.txtFileLabel)).setText(new File(path).getName());
		// The full path travels with the row view, so whoever handles a click can read it back
		// from the tag.
		view.setTag(path);
		return view;
	}
}

/*
 * Makes a set of ToggleButtons behave like radio buttons: one stays checked, tapping another moves
 * the selection and calls an optional click listener, and the checked one cannot be turned off.
 * All state changes, including ones made from code, pass through onCheckedChanged, which keeps
 * selectedIdx in step with the buttons.
 */
package com.galtato.component;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

public class ToggleGroup implements CompoundButton.OnCheckedChangeListener {

	private View.OnClickListener listener = null;

	private int groupResId = -1;
	private int[] itemResIds = null;
	private int selectedIdx = -1;
	private View mGroupView = null;
	private ToggleButton[] mItemsView = null;

	public ToggleGroup(Activity host, int _groupId, int itemId1, int itemId2) {
		int[] ids = { itemId1, itemId2, };
		doSetup(host, _groupId, ids);
	}

	public ToggleGroup(Activity host, int _groupId, int itemId1, int itemId2,
			int itemId3) {
		int[] ids = { itemId1, itemId2, itemId3, };
		doSetup(host, _groupId, ids);
	}

	public ToggleGroup(Activity host, int _groupId, int[] _itemIds) {
		doSetup(host, _groupId, _itemIds);
	}

	private void doSetup(Activity host, int _groupId, int[] _itemIds) {
		groupResId = _groupId;
		itemResIds = _itemIds;
		// An id of 0 or below skips the group view, which makes setVisibility a no-op.
		if (groupResId > 0) {
			mGroupView = host.findViewById(groupResId);
		}
		// find all buttons
		if (itemResIds != null && itemResIds.length > 0) {
			mItemsView = new ToggleButton[itemResIds.length];
			for (int i = 0; i < itemResIds.length; i++) {
				mItemsView[i] = (ToggleButton) host.findViewById(itemResIds[i]);
				mItemsView[i].setOnCheckedChangeListener(this);
				mItemsView[i].setChecked(false);
			}
			// selectedIdx is set before button 0 is checked, so the resulting callback sees the
			// selected button and does nothing.
			selectedIdx = 0;
			mItemsView[0].setChecked(true);
		} else {
			// With no ids, selectedIdx stays -1 and both getters report -1.
			mItemsView = new ToggleButton[0];
		}
	}

	public void setOnClickListener(View.OnClickListener _listener) {
		listener = _listener;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		Log.d("onCheckedChanged", "Checked " + button.getText() + " to "
				+ isChecked);

		if (selectedIdx >= 0 && button == mItemsView[selectedIdx]) {
			// change from checked to not checked don't allow
			if (!isChecked) {
				button.setChecked(true);
			}
		} else if (isChecked) {
			for (int i = 0; i < mItemsView.length; i++) {
				if (mItemsView[i] == button) {
					int oidx = selectedIdx;
					// selectedIdx moves before the old button is unchecked, so that uncheck is not
					// taken for the selected button and undone.
					selectedIdx = i;
					mItemsView[selectedIdx].setChecked(true);
					mItemsView[oidx].setChecked(false);
					if (listener != null) {
						listener.onClick(mItemsView[selectedIdx]);
					}
					return;
				}
			}
		}
	}

	public void setItemText(int resId, String text) {
		for (int i = 0; i < mItemsView.length; i++) {
			if (itemResIds[i] == resId) {
				mItemsView[i].setText(text);
			}
		}
	}

	public int getSelectedIndex() {
		return selectedIdx;
	}

	public int getSelectedItemId() {
		return selectedIdx < 0 ? -1 : itemResIds[selectedIdx];
	}

	public void setSelectedIndex(int idx) {
		if (selectedIdx != idx && idx >= 0 && idx < mItemsView.length) {
			// Checking the button goes through onCheckedChanged, which updates the selection and
			// fires the listener; out-of-range indexes are ignored.
			mItemsView[idx].setChecked(true);
		}
	}

	public void setSelectedItemId(int id) {
		// Does nothing while no item is selected or the id is already selected; an unknown id
		// matches no button.
		if (selectedIdx >= 0 && itemResIds[selectedIdx] != id) {
			for (int i = 0; i < mItemsView.length; i++) {
				if (itemResIds[i] == id) {
					mItemsView[i].setChecked(true);
				}
			}
		}
	}

	public void setVisibility(int vis) {
		if (mGroupView != null) {
			mGroupView.setVisibility(vis);
		}
	}
}

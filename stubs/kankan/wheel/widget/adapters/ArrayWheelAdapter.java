package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Replacement for the outside wheel widget: shows the items of an array as text.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= items.length)
			return null;
		return items[index].toString();
	}
}

package kankan.wheel.widget.adapters;

/**
 * Replacement for the outside wheel widget: the items a wheel shows.
 */
public interface WheelViewAdapter {
	int getItemsCount();

	CharSequence getItemText(int index);
}

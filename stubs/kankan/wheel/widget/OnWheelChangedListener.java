package kankan.wheel.widget;

/**
 * Replacement for the outside wheel widget: told each time a wheel's current item changes.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}

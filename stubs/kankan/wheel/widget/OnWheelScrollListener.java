package kankan.wheel.widget;

/**
 * Replacement for the outside wheel widget: told when the user starts and finishes turning a wheel.
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}

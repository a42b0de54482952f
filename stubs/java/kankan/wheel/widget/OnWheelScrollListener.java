/*
 * Replacement of the Android wheel widget (no registry serves it), written from its callers: told
 * when a drag of a WheelView starts and when it ends.
 */
package kankan.wheel.widget;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}

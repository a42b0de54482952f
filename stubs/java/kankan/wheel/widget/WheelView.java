/*
 * Replacement of the Android wheel widget (no registry serves it), written from its callers: shows
 * the current item of its adapter between its neighbours; a vertical drag moves the current item
 * one step per item height, a fling moves it further, and the scrolling listeners are told when
 * the drag starts and ends.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends LinearLayout {
	/**
	 * Always three rows here; the wheel library shows five by default.
	 */
	private static final int VISIBLE_ITEMS = 3;
	private AbstractWheelTextAdapter adapter = null;
	private int currentItem = 0;
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private float lastY;
	private float dragged;
	private VelocityTracker velocity = null;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
		setCurrentItem(currentItem);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves to the item, kept within the adapter's items. */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// An index out of range is clamped here; the wheel library leaves a non-cyclic wheel where
		// it is.
		currentItem = Math.max(0, Math.min(count - 1, index));
		removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = currentItem - VISIBLE_ITEMS / 2; i <= currentItem + VISIBLE_ITEMS / 2; i++) {
			android.view.View item = adapter.getItem(i, this);
			item.setAlpha(i == currentItem ? 1f : 0.4f);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private float itemHeight() {
		return getHeight() > 0 ? getHeight() / (float) VISIBLE_ITEMS : 40 * getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		if (velocity == null) {
			velocity = VelocityTracker.obtain();
		}
		velocity.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			dragged = 0;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			dragged += lastY - event.getY();
			lastY = event.getY();
			int steps = (int) (dragged / itemHeight());
			if (steps != 0) {
				dragged -= steps * itemHeight();
				setCurrentItem(currentItem + steps);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocity.computeCurrentVelocity(1000);
			int fling = (int) (-velocity.getYVelocity() / (itemHeight() * 4));
			velocity.recycle();
			velocity = null;
			setCurrentItem(currentItem + fling);
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
			break;
		}
		return true;
	}
}

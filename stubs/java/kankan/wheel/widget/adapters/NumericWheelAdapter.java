/*
 * Replacement of the Android wheel widget (no registry serves it), written from its callers: the
 * whole numbers from min to max, optionally formatted.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	private final int min;
	private final int max;
	private final String format;

	public NumericWheelAdapter(Context context, int min, int max) {
		this(context, min, max, null);
	}

	public NumericWheelAdapter(Context context, int min, int max, String format) {
		super(context);
		this.min = min;
		this.max = max;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		return max - min + 1;
	}

	@Override
	protected CharSequence getItemText(int index) {
		int value = min + index;
		return format != null ? String.format(format, value) : String.valueOf(value);
	}
}

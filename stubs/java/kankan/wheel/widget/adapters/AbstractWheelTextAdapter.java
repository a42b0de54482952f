/*
 * Replacement of the Android wheel widget (no registry serves it), written from its callers: the
 * items of a WheelView as texts, each shown in an item layout.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {
	protected final Context context;
	private int itemResource = 0;
	private int itemTextResource = 0;
	private int emptyItemResource = 0;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	public void setItemResource(int itemResource) {
		this.itemResource = itemResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	public void setEmptyItemResource(int emptyItemResource) {
		this.emptyItemResource = emptyItemResource;
	}

	/** The view of an item; an index outside the items gives an empty one, as above the first. */
	public View getItem(int index, ViewGroup parent) {
		// Here an index out of range gives an empty item; the wheel library's getItem gives null
		// for one.
		boolean empty = index < 0 || index >= getItemsCount();
		int layout = empty && emptyItemResource != 0 ? emptyItemResource : itemResource;
		View view = layout != 0 ? LayoutInflater.from(context).inflate(layout, parent, false) : new TextView(context);
		TextView text = (TextView) (itemTextResource != 0 && view.findViewById(itemTextResource) != null
				? view.findViewById(itemTextResource) : view);
		text.setText(empty ? "" : getItemText(index));
		return view;
	}
}

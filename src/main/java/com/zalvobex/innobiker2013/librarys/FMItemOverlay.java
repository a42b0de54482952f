package com.zalvobex.innobiker2013.librarys;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

/**
 * The one marker of an FMMapView, at the latest point it was renewed with.
 */
public class FMItemOverlay extends ItemizedOverlay<OverlayItem> {
	private OverlayItem item = null;

	public FMItemOverlay(Drawable marker, Context context) {
		// The marker's bottom centre is placed on the point.
		super(boundCenterBottom(marker));
	}

	public void renewOverlay(OverlayItem item) {
		this.item = item;
		// populate makes the overlay read size and createItem again; without it the marker would
		// not move.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		// i is always 0, since size is never above 1.
		return item;
	}

	@Override
	public int size() {
		return item == null ? 0 : 1;
	}
}

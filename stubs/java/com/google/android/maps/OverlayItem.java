/*
 * Stand-in for Google Maps v1's OverlayItem (map renderer, not rebuilt): a marked point.
 */
package com.google.android.maps;

public class OverlayItem {
	private final GeoPoint point;

	/**
	 * Title and snippet are dropped here; the Maps library keeps them for getTitle and getSnippet.
	 */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public GeoPoint getPoint() {
		return point;
	}
}

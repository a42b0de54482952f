/*
 * Stand-in for Google Maps v1's Overlay (map renderer, not rebuilt): drawn by its MapView.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}

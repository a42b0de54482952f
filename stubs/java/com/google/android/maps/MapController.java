/*
 * Stand-in for Google Maps v1's MapController (map renderer, not rebuilt): keeps the centre and
 * zoom of its MapView; moves are immediate, and a move's Runnable runs afterwards on the main
 * thread.
 */
package com.google.android.maps;

import android.os.Handler;
import android.os.Looper;

public class MapController {
	static final int MAX_ZOOM = 21;
	private final MapView mapView;
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		zoom = Math.max(1, Math.min(MAX_ZOOM, zoomLevel));
		mapView.invalidate();
		return zoom;
	}

	public void animateTo(GeoPoint point) {
		center = point;
		mapView.invalidate();
	}

	public void animateTo(GeoPoint point, Runnable runnable) {
		animateTo(point);
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/** Zooms in as far as the spans (in microdegrees) still fit in the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int width = mapView.getWidth() > 0 ? mapView.getWidth() : 256;
		int height = mapView.getHeight() > 0 ? mapView.getHeight() : 256;
		int z = MAX_ZOOM;
		while (z > 1 && (lonSpanE6 / 1E6 * Projection.pixelsPerDegree(z) > width
				|| latSpanE6 / 1E6 * Projection.pixelsPerDegree(z) > height)) {
			z--;
		}
		setZoom(z);
	}
}
